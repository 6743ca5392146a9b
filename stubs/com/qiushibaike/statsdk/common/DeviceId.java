package com.qiushibaike.statsdk.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the maker's stat SDK's device id helper (never published): the Android id.
 */
public final class DeviceId {

    private DeviceId() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle ad SDK's entry point (an ad service: no real ad, nothing paid).
 */
public final class TTAdSdk {
    private static final TTAdManager sManager = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }

    /** Stand-in for the Pangle SDK's ad manager: makes ad loaders. */
    public static class TTAdManager {
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative();
        }
    }
}

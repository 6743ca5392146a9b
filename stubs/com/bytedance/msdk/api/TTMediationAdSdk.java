package com.bytedance.msdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ByteDance mediation ad SDK's entry point (an ad service: it loads no real ad and
 * pays nothing). It keeps the config it was initialised with; its ad classes load a plain ad on
 * the main thread, and fail as the SDK does before initialisation or without a network.
 */
public final class TTMediationAdSdk {

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static TTAdConfig sConfig;
    private static int sInitCount;

    private TTMediationAdSdk() {
    }

    public static void initialize(Context context, TTAdConfig config) {
        sConfig = config;
        sInitCount++;
    }

    /** How many times the SDK was initialised in this process. */
    public static int getInitCount() {
        return sInitCount;
    }

    /** Why a load fails now (no initialisation, no network), or null when it can load. */
    public static AdError loadError(Context context) {
        if (sConfig == null) {
            return new AdError(AdError.ERROR_CODE_NOT_INIT, "sdk not initialized");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new AdError(AdError.ERROR_CODE_NETWORK_ERROR, "network unavailable");
        }
        return null;
    }

    /** Runs an ad callback on the main thread, as the SDK does. */
    public static void post(Runnable callback, long delayMillis) {
        MAIN.postDelayed(callback, delayMillis);
    }
}

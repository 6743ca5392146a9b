package com.apm.insight;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.InitConfig;

/**
 * Stand-in for ByteDance's crash SDK (APMInsight "npth", not on Maven Central): it catches uncaught
 * exceptions, reports each one with the app id to the log (tag "Npth"), where the real SDK would
 * upload it, and hands it on to the handler that was there before.
 */
public final class NpthInit {

    private static boolean sInstalled;

    private NpthInit() {
    }

    public static synchronized void init(Context context, InitConfig config) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e("Npth", "crash aid=" + config.getAid() + " thread=" + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}

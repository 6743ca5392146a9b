package com.youme.voiceengine.mgr;

import android.content.Context;

/** Stand-in for the YouMe voice SDK's loader of its native library; there is none to load. */
public final class YouMeManager {
    private static Context sContext;

    private YouMeManager() {
    }

    public static boolean Init(Context context) {
        sContext = context;
        return true;
    }

    public static void Uninit() {
        sContext = null;
    }
}

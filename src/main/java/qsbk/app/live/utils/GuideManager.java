package qsbk.app.live.utils;

import android.content.Context;

import qsbk.app.core.utils.PreferenceUtils;

/**
 * Which one-time guides the user has been through, kept in the preferences.
 */
public class GuideManager {

    private static final String KEY_OVO_GUIDED = "guide_ovo";

    /** True once the 1v1 list guide (entry bubble or start-up window) has been shown. */
    public static boolean isOvoGuided(Context context) {
        return PreferenceUtils.instance().getBoolean(KEY_OVO_GUIDED, false);
    }

    public static void setOvoGuided(Context context) {
        PreferenceUtils.instance().putBoolean(KEY_OVO_GUIDED, true);
    }
}

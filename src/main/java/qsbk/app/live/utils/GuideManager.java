package qsbk.app.live.utils;

import android.content.Context;

import qsbk.app.core.utils.PreferenceUtils;

/**
 * Which one-time guides the user has been through, kept in the preferences.
 */
public class GuideManager {

    private static final String KEY_OVO_GUIDED = "guide_ovo";
    private static final String KEY_DATE_GUIDED = "guide_ovo_date";

    /** True once the 1v1 list guide (entry bubble or start-up window) has been shown. */
    public static boolean isOvoGuided(Context context) {
        return PreferenceUtils.instance().getBoolean(KEY_OVO_GUIDED, false);
    }

    public static void setOvoGuided(Context context) {
        PreferenceUtils.instance().putBoolean(KEY_OVO_GUIDED, true);
    }

    /** True once the call screen's date guide has been gone through. */
    public static boolean isDateGuided(Context context) {
        return PreferenceUtils.instance().getBoolean(KEY_DATE_GUIDED, false);
    }

    public static void setDateGuided(Context context) {
        PreferenceUtils.instance().putBoolean(KEY_DATE_GUIDED, true);
    }
}

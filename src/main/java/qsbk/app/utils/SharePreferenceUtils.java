/*
 * Reads and writes boolean switches by key through PreferenceUtils' shared instance; a key that
 * was never written reads as false.
 */
package qsbk.app.utils;

import qsbk.app.core.utils.PreferenceUtils;

/**
 * The app's switches kept in its default preferences.
 */
public class SharePreferenceUtils {

    public static boolean getSharePreferencesBoolValue(String key) {
        return PreferenceUtils.instance().getBoolean(key, false);
    }

    public static void setSharePreferencesValue(String key, boolean value) {
        PreferenceUtils.instance().putBoolean(key, value);
    }
}

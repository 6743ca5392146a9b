package qsbk.app.core.utils;

import android.text.TextUtils;

/**
 * The app's remote config (gifts, enter animations, banners) and its helpers.
 */
public class ConfigInfoUtil {

    private static final ConfigInfoUtil INSTANCE = new ConfigInfoUtil();

    private boolean mConfigExpired;

    public static ConfigInfoUtil instance() {
        return INSTANCE;
    }

    /**
     * The server said the cached config is out of date (gift and price errors): it is read again
     * the next time it is loaded (force), or when it is due.
     */
    public void updateConfigInfo(boolean force) {
        mConfigExpired = mConfigExpired || force;
    }

    /**
     * Resource URLs come as a template with a "%s" slot and a path, e.g. "https://img.example/a/%s"
     * and "1.png". Without a template the path is taken as the whole URL.
     */
    public static String templateReplace(String template, String path) {
        if (TextUtils.isEmpty(template)) {
            return path;
        }
        return TextUtils.isEmpty(path) ? null : template.replace("%s", path);
    }
}

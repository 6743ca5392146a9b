package qsbk.app.core.utils;

import android.text.TextUtils;

/**
 * The app's remote config (gifts, enter animations, banners) and its helpers.
 */
public class ConfigInfoUtil {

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

package qsbk.app.core.utils;

import java.util.Locale;

/**
 * String formatting in the default locale.
 */
public class FormatHelper {

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}

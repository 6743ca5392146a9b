package qsbk.app.core.utils;

import android.content.Context;

/**
 * Which flavour of the app this package is.
 */
public class PackageUtils {

    /** The package of the "BoBo" flavour. */
    public static final String PACKAGE_BOBO = "qsbk.app.bobo";

    public static boolean isPackageBoBo(Context context) {
        return context != null && PACKAGE_BOBO.equals(context.getPackageName());
    }
}

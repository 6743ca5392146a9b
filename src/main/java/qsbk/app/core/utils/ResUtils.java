package qsbk.app.core.utils;

/**
 * Resource values from the app context.
 */
public class ResUtils {

    public static String getStr(int resId) {
        return AppUtils.getInstance().getAppContext().getString(resId);
    }
}

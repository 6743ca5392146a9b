package qsbk.app.utils;

import qsbk.app.core.utils.LogUtils;

/**
 * The app module's log, handed on to the core log.
 */
public class LogUtil {

    public static void d(String msg) {
        LogUtils.d(msg);
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtils.w(tag, msg);
    }
}

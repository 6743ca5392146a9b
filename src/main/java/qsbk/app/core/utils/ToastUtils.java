package qsbk.app.core.utils;

/**
 * Short toasts by text or string resource (through ToastUtil).
 */
public class ToastUtils {

    public static void showShort(String msg) {
        ToastUtil.Short(msg);
    }

    public static void showShort(int resId) {
        ToastUtil.Short(resId);
    }
}

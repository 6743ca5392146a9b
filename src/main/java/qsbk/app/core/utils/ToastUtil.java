/*
 * Shows short or long toasts from a string or a resource id using the app context. Empty text is
 * skipped, and calls from other threads are reposted through AppUtils' handler.
 */
package qsbk.app.core.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts on the main thread with the app context.
 */
public class ToastUtil {

    public static void Short(int resId) {
        Short(AppUtils.getString(resId));
    }

    public static void Short(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void Long(int resId) {
        Long(AppUtils.getString(resId));
    }

    public static void Long(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Off the main thread, the call is reposted through AppUtils' handler and the check runs
        // again when it executes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppUtils.getInstance().getHandler().post(() -> show(msg, duration));
            return;
        }
        Toast.makeText(AppUtils.getInstance().getAppContext(), msg, duration).show();
    }
}

package qsbk.app.live.utils;

import android.content.Context;
import android.os.Vibrator;

import qsbk.app.core.utils.AppUtils;

/**
 * The device's vibration for an incoming call.
 */
public class VibratorUtils {

    private static Vibrator vibrator() {
        return (Vibrator) AppUtils.getInstance().getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** Vibrates in the pattern (off/on milliseconds), repeating from index repeat (-1 once). */
    public static void vibrator(long[] pattern, int repeat) {
        Vibrator vibrator = vibrator();
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    public static void cancel() {
        Vibrator vibrator = vibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}

package qsbk.app.live.utils;

import android.content.Context;
import android.os.Vibrator;

import qsbk.app.core.utils.AppUtils;

/**
 * The device's vibration: an incoming call's pattern, or one short tick.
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

    /** Vibrates once for the given milliseconds (a short tick when a room switch lands). */
    public static void vibrator(int milliseconds) {
        Vibrator vibrator = vibrator();
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void cancel() {
        Vibrator vibrator = vibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}

package qsbk.app.core.utils;

import java.util.Locale;

/**
 * Time texts shown in rooms.
 */
public class TimeUtils {

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on; 75 gives "01:15".
     */
    public static String secToHour(long sec) {
        long hours = sec / 3600;
        long minutes = sec % 3600 / 60;
        long seconds = sec % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}

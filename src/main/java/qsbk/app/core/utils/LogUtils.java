/*
 * Writes to the Android log, with a "qsbk" tag whenever the tag is null.
 */
package qsbk.app.core.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

/**
 * Log wrapper: the message is formatted with its arguments (String.format) and a trailing Throwable
 * argument is logged with its stack trace.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "qsbk";

    /**
     * A public mutable switch: false makes every logging call return at once.
     */
    public static boolean LOGGABLE = true;

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    private static void log(int priority, String tag, String msg, Object... args) {
        if (!LOGGABLE) {
            return;
        }
        String text = msg;
        Throwable tr = null;
        // Formatting happens only when there are arguments, so a message containing "%" with no
        // arguments is logged as it stands.
        if (args != null && args.length > 0) {
            // The Throwable stays among the format arguments. With e("T", "copy failed", ex), the
            // format has no specifiers, so the extra argument is ignored and the stack trace is
            // appended.
            if (args[args.length - 1] instanceof Throwable) {
                tr = (Throwable) args[args.length - 1];
            }
            try {
                text = String.format(msg, args);
            } catch (IllegalFormatException e) {
                // A message that does not match its arguments is logged raw instead of throwing.
                text = msg;
            }
            if (tr != null) {
                text = text + '\n' + Log.getStackTraceString(tr);
            }
        }
        // String.valueOf turns a null message into the text "null".
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, String.valueOf(text));
    }

    public static String getFormattedStackTrace() {
        // The new Throwable records the call stack at this point, including this method's own
        // frame.
        return getFormattedStackTrace(new Throwable());
    }

    public static String getFormattedStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}

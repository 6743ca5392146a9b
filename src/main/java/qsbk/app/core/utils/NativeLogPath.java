package qsbk.app.core.utils;

/**
 * Where the native video library writes its logs.
 */
public class NativeLogPath {

    public static String getNativeLogPath() {
        return CachePath.getLogPath() + "native/";
    }
}

package qsbk.app.utils;

/**
 * The app module's device ids, handed on to the core's.
 */
public class DeviceUtils {

    public static String getAndroidId() {
        return qsbk.app.core.utils.DeviceUtils.getAndroidId();
    }
}

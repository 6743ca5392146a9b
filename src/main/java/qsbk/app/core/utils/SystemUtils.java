package qsbk.app.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The device maker and the system settings pages.
 */
public class SystemUtils {

    /** The device maker as the system reports it, e.g. "Xiaomi", "HUAWEI", "samsung". */
    public static String getMobileType() {
        return Build.MANUFACTURER;
    }

    /** Opens this app's details page in system settings. */
    public static void jumpAppDetailSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

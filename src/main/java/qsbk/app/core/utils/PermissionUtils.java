/*
 * Checks whether one runtime permission is granted and asks for several at once. The two-argument
 * request uses the fixed request code below, so the activity can match the answer it receives.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions.
 */
public class PermissionUtils {

    /**
     * Used when the caller gives no request code; the activity compares it with the requestCode
     * its result callback receives.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 40000;

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        requestPermissions(activity, permissions, REQUEST_CODE_PERMISSIONS);
    }
}

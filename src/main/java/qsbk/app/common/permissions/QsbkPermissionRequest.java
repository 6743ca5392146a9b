/*
 * Builds a settings intent for this app's own package from the held context. It starts that intent
 * with a result when the context is an Activity, and as a new task otherwise.
 */
package qsbk.app.common.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限申请：被拒绝后把用户带到本应用的系统设置页。
 */
public class QsbkPermissionRequest {

    private final Context mContext;

    public QsbkPermissionRequest(Context context) {
        mContext = context;
    }

    /**
     * Opens the app's details in system settings; an Activity gets the result under requestCode.
     */
    public void setting(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mContext.getPackageName(), null));
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } else {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
            // Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}

/*
 * Checks whether the app may draw overlay windows, and opens a settings screen where the user can
 * grant that. checkPermission chooses its test by API level: it reports granted below KitKat, uses
 * an app-ops query made through reflection up to API 22, and uses Settings.canDrawOverlays from
 * API 23 on. jumpManageOverlayPermission first tries the platform overlay permission screen. If
 * that launch throws, it tries a brand-specific screen chosen from SystemUtils.getMobileType, and
 * if that also throws, the app detail settings.
 */
package qsbk.app.live.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.SystemUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

public class OverlayWindowUtils {
    private static final String TAG = "OverlayWindowUtils";

    /**
     * On the reflection path the method returns false whenever any lookup or call throws, so a
     * device that hides the app-ops API reads as not granted.
     */
    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            boolean result = false;
            try {
                // 通过反射调用 AppOpsManager.checkOp 检查悬浮窗权限（op 24）
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // APP_OPS_SERVICE is static, so the object argument to get is ignored. The value
                // is the service name later passed to getSystemService.
                Object value = field.get(clazz);
                // Guards the cast below. result is still false at this point, so a non-String
                // value means not granted.
                if (!(value instanceof String)) return result;
                String appOpsService = (String) value;
                Object appOpsManager = clazz.getMethod("getSystemService", String.class).invoke(context, appOpsService);
                Class appOpsManagerClass = Class.forName("android.app.AppOpsManager");
                Field modeAllowedField = appOpsManagerClass.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);
                Method method = appOpsManagerClass.getMethod("checkOp", int.class, int.class, String.class);
                // Outside a binder call, getCallingUid returns this process's own uid, so the
                // check concerns this app. The boxed return value is unboxed to compare with
                // MODE_ALLOWED.
                int mode = (Integer) method.invoke(appOpsManager, 24, Binder.getCallingUid(), context.getPackageName());
                // Only an exact match with MODE_ALLOWED counts as granted; any other mode gives
                // false.
                result = mode == modeAllowedField.getInt(appOpsManagerClass);
            } catch (Throwable ignore) {
            }
            return result;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * API: 23+
     */
    public static void jumpManageOverlayPermission(Context context) {
        // The toast is shown before any launch, so it appears even if every route fails.
        ToastUtil.Short(R.string.jump_settings);
        try {
            // On devices below API 23 no activity handles this action, so startActivity throws and
            // control moves to the brand adapter.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package URI asks the settings screen to open on this app's entry.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Throwable e) {
            try {
                // Anything the adapter throws is caught here and ends in the app detail settings,
                // including the case where an unchecked brand target is missing.
                jumpManageOverlayPermissionAdapter(context);
            } catch (Throwable t) {
                SystemUtils.jumpAppDetailSettings(context);
            }
        }
    }

    /**
     * 不同品牌的手机，适配的权限设置界面也不同
     */
    private static void jumpManageOverlayPermissionAdapter(Context context) {
        // 获取手机品牌，并跳转响应的设置界面
        String mi = SystemUtils.getMobileType();
        LogUtils.d(TAG, "******************当前手机型号为：" + mi);
        Intent intent = new Intent();
        // setFlags replaces any existing flags. NEW_TASK is needed because the context may not be
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();
        if (mi.equals("Xiaomi")) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setPackage("com.miui.securitycenter");
            // Action, package and explicit class are all set, and the extra names this app so the
            // editor opens on its permissions. The fallback below keeps the action and extra and
            // swaps only the class.
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (pm.resolveActivity(intent, 0) == null) {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            }
        } else if (mi.equals("HUAWEI")) {
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            // Each later class is tried only when the one before it does not resolve; the fourth
            // is used unchecked.
            if (pm.resolveActivity(intent, 0) == null) {
                // 华为权限管理
                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                if (pm.resolveActivity(intent, 0) == null) {
                    intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                    if (pm.resolveActivity(intent, 0) == null) {
                        intent.setClassName("com.android.settings", "com.android.settings.permission.TabItem");
                    }
                }
            }
        } else if (mi.equals("ulong") || mi.equals("QiKU")) {//酷派
            // Two candidates: the second is used when the first does not resolve, and it is not
            // checked itself.
            intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            if (pm.resolveActivity(intent, 0) == null) {
                intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
            }

        } else if (mi.equals("OPPO")) {
            // No resolve check in this branch, so a missing activity throws to the caller.
            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");

        } else if (mi.equals("vivo")) {
            intent.setComponent(ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity"));
            if (pm.resolveActivity(intent, 0) == null) {
                intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
            }
        } else if (mi.equals("Meizu")) {//魅族
            // Implicit launch by action only, with this app's package name passed as an extra.
            intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", context.getPackageName());
        }
        // For a brand that matches no branch, the intent carries only its flag. Whatever
        // startActivity throws propagates to jumpManageOverlayPermission.
        context.startActivity(intent);
    }
}

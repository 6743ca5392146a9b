/*
 * Sends the user to the device's auto-start management screen, and saves in preferences the app
 * version code for which this was last done. jumpAutoStartPage picks a target activity from the
 * brand string that SystemUtils.getMobileType returns. For each brand it tries alternative
 * components with PackageManager.resolveActivity until one resolves. When the brand is not matched
 * it opens the app's detail settings page, and it falls back to that page when the launch throws.
 * isEnabled reads back the saved version so callers can tell whether the jump already happened for
 * the installed build.
 */
package qsbk.app.live.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.SystemUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

/**
 * 跳转自启动设置页
 */

public class OpenAutoStartUtil {
	private static final String TAG = "OpenAutoStartUtil";

	public static boolean isEnabled() {
		// True once the saved version is at least the current one. With nothing saved, the default
		// 0 gives false. After a jump on version 120 it is true, and after an upgrade to 121 it is
		// false again until the next jump.
		return PreferenceUtils.instance().getInt("open_app_auto_start_version", 0) >= DeviceUtils.getAPPVersionCode();
	}

	/**
	 * 跳转自启动设置页
	 */
	public static void jumpAutoStartPage(Context context) {
		ToastUtil.Short(R.string.jump_settings);
		// Saved before any launch attempt, so the flag is set even when every target fails and the
		// catch block takes over.
		PreferenceUtils.instance().putInt("open_app_auto_start_version", DeviceUtils.getAPPVersionCode());
		try {
			Intent intent = new Intent();
			// Needed because the context may not be an Activity, and starting an activity from any
			// other context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PackageManager pm = context.getPackageManager();
			String mi = SystemUtils.getMobileType();
			LogUtils.e(TAG, "******************当前手机型号为：" + mi);
			// A null brand string throws here; because this is inside the try, the call ends in
			// the app detail settings fallback.
			if (mi.equals("Xiaomi")) {//小米
				intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
			} else if (mi.equals("Letv") || mi.equals("LeMobile")) {//乐视
				intent.setAction("com.letv.android.permissionautoboot");
				// resolveActivity returns null when no installed activity matches, which is the
				// cue to swap in the next candidate. The action set above stays on the intent.
				if (pm.resolveActivity(intent, 0) == null)
					intent.setComponent(ComponentName.unflattenFromString("com.letv.android.letvsafe/.AutobootManageActivity"));
			} else if (mi.equals("samsung")) {//三星
				intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
				if (pm.resolveActivity(intent, 0) == null)
					intent.setComponent(ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity"));
			} else if (mi.equals("HUAWEI")) {//华为
				intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
				// Three candidates here, each tried only if the one before it does not resolve.
				if (pm.resolveActivity(intent, 0) == null) {
					intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"));
					if (pm.resolveActivity(intent, 0) == null)
						intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
				}
			} else if (mi.equals("vivo")) {//vivo
				intent.setComponent(ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity"));
				if (pm.resolveActivity(intent, 0) == null) {
					intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
					if (pm.resolveActivity(intent, 0) == null)
						intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity"));
				}
			} else if (mi.equals("Meizu")) {//魅族
				intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity"));
				if (pm.resolveActivity(intent, 0) == null)
					intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity"));
			} else if (mi.equals("OPPO")) {//OPPO
				intent.setComponent(ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity"));
				if (pm.resolveActivity(intent, 0) == null)
					intent.setComponent(ComponentName.unflattenFromString("com.coloros.safecenter/.startupapp.StartupAppListActivity"));
			} else if (mi.equals("ulong") || mi.equals("QiKU")) {//酷派
				intent.setClassName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity");
				if (pm.resolveActivity(intent, 0) == null)
					intent.setComponent(ComponentName.unflattenFromString("com.yulong.android.coolsafe/.ui.activity.memclean.MemoryCleanSettingActivity"));
			} else if (mi.equals("Meitu")) {//美图
				// Single candidate with no resolve check; if it is absent, startActivity throws
				// and the catch block handles it.
				intent.setComponent(ComponentName.unflattenFromString("com.meitu.mobile.security.autorun/.AutorunActivity"));
			} else {
				// Brands that match no branch get the standard application details screen,
				// addressed by a package URI built from this app's package name.
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", context.getPackageName(), null));
			}
			// The last candidate in each chain is launched unchecked, so ActivityNotFoundException
			// or any other exception lands in the catch below.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// Last resort. It runs inside the catch, so an exception thrown from it reaches the
			// caller.
			SystemUtils.jumpAppDetailSettings(context);
		}
	}
}

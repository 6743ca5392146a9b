/*
 * Reads the app's own package info, the Android build fields and the device's Android id, and
 * derives a device id. getDeviceId falls back from the Android id to a random id kept in the
 * preferences.
 */
package qsbk.app.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Package and device information.
 */
public class DeviceUtils {

    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * On NameNotFoundException an empty PackageInfo comes back, so callers get version code 0, a
     * null version name and a last update time of 0 instead of an exception.
     */
    private static PackageInfo getPackageInfo() {
        Context context = AppUtils.getInstance().getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("DeviceUtils", "no package info", e);
            return new PackageInfo();
        }
    }

    public static int getAPPVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getAppVersion() {
        return getPackageInfo().versionName;
    }

    public static String getAppVersionName() {
        return getAppVersion();
    }

    /** When this build was installed or last updated, as yyyyMMdd_HHmm. */
    public static String getBuildTime() {
        // SimpleDateFormat uses the device's default time zone, so the same build shows different
        // texts in different zones.
        return new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date(getPackageInfo().lastUpdateTime));
    }

    public static int getSystemSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        return Settings.Secure.getString(AppUtils.getInstance().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The android id, or else an id made once and kept in the preferences. */
    public static String getDeviceId() {
        // An empty or null Android id makes the stored id the answer.
        String id = getAndroidId();
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = PreferenceUtils.instance().getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            // The random UUID becomes 32 hex characters once the dashes are removed. It is saved
            // so that later calls return the same id for as long as the preference is kept.
            id = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtils.instance().putString(KEY_DEVICE_ID, id);
        }
        return id;
    }
}

/*
 * Resolves the device region once by trying three system properties, then the default locale's
 * country, and caches the lowercased result in a static field.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import qsbk.app.common.cutoutscreen.utils.SystemProperties;

import java.util.Locale;

/**
 * 根据系统属性中的地区信息，简单判断用户所在地区
 */

public class RegionUtils {
    private static String sRegion;


    /**
     * A cached empty string is non-null, so a lookup that finds nothing is never retried.
     */
    public static String getRegion() {
        if (sRegion != null) {
            return sRegion;
        }
        String region = SystemProperties.get("ro.miui.region", "");
        if (TextUtils.isEmpty(region)) {
            region = SystemProperties.get("ro.product.locale.region", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = SystemProperties.get("persist.sys.country", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        sRegion = region.toLowerCase();
        return sRegion;
    }

    public static boolean isRegionCN() {
        String region = getRegion();
        LogUtils.d("RegionUtils", "region " + region);
        // A property value of CN is stored as cn and matches, while an empty region never matches.
        return "cn".equalsIgnoreCase(region);
    }
}

package qsbk.app.utils;

import android.content.Context;

import qsbk.app.core.utils.Md5Utils;

/**
 * Device helpers of the ad requests.
 */
public class Util {

    /** The MD5 of the device id that stands for the IMEI (apps may not read the IMEI). */
    public static String getMd5Imei(Context context) {
        return Md5Utils.encryptMD5(String.valueOf(DeviceUtils.getAndroidId()));
    }
}

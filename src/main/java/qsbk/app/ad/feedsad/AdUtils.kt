/*
 * Builds the common parameter map sent with ad requests: app and build info, network type, device
 * identifiers, Wi-Fi MAC, encoded user agent, logged-in user profile and, optionally, location.
 * getPostParams gathers it all in one pass and gets the user agent from getUA, which caches it in
 * UA.
 */
package qsbk.app.ad.feedsad

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import com.qiushibaike.statsdk.common.DeviceId
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import qsbk.app.Constants
import qsbk.app.QsbkApp
import qsbk.app.business.nearby.api.LocationHelper
import qsbk.app.core.utils.NetworkUtils
import qsbk.app.utils.DeviceUtils
import qsbk.app.utils.SchedulerUtils
import qsbk.app.utils.Util

object AdUtils {
    /**
     * Cached WebView user agent; stays null until getUA's main-thread block has stored a value.
     */
    private var UA: String? = null
    /**
     * 拼装基础网络参数，公共参数
     */
    fun getPostParams(needAddLocation: Boolean = false): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["app_name"] = "qsbk.app"
        map["platform"] = 1.toString()
        map["app_ver"] = Constants.localVersionName
        map["os_ver"] = Build.VERSION.RELEASE
        map["brand"] = Build.BRAND
        map["model"] = Build.MODEL
        map["orientation"] = 1.toString()
        // NetworkUtils codes are remapped: -1 and any unlisted code give 1, 1 gives 3, 2 gives 2,
        // 3 gives 4; e.g. type 1 sends network_type "3".
        var net = 1
        when (NetworkUtils.getInstance().networkType) {
            -1 -> net = 1
            1 -> net = 3
            2 -> net = 2
            3 -> net = 4
        }
        map["network_type"] = net.toString()
        map["uuid"] = DeviceUtils.getAndroidId()
        map["imei"] = DeviceUtils.getAndroidId()
        map["adid"] = DeviceId.getAndroidId(QsbkApp.getInstance())
        map["md5_imei"] = Util.getMd5Imei(QsbkApp.getInstance()).toLowerCase()
        // 获取 wifi mac
        val wifiManager =
            QsbkApp.mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (wifiManager?.connectionInfo != null) {
            map["mac"] = NetworkUtils.getInstance().localMacAddressFromWifiInfo
        }
        val ua = getUA()
        // A null or empty user agent leaves user_agent out; otherwise it is URL-encoded as UTF-8,
        // falling back to the default encoder if that charset is rejected.
        if (!TextUtils.isEmpty(ua)) {
            var userAg: String
            try {
                userAg = URLEncoder.encode(ua, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                userAg = URLEncoder.encode(ua)
                e.printStackTrace()
            }
            map["user_agent"] = userAg
        }
        if (QsbkApp.isUserLogin()) {
            // Failures are printed and swallowed, so the map may hold qbid without age or gender;
            // gender stays "u" when the user is neither male nor female.
            try {
                map["qbid"] = QsbkApp.getLoginUserInfo()!!.userId
                map["age"] = QsbkApp.getLoginUserInfo()!!.age.toString()
                var gender = "u"
                if (QsbkApp.getLoginUserInfo()!!.isMale) {
                    gender = "m"
                } else if (QsbkApp.getLoginUserInfo()!!.isFemale) {
                    gender = "f"
                }
                map["gender"] = gender
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (needAddLocation) {
            map["lon"] = LocationHelper.getLongitude().toString()
            map["lat"] = LocationHelper.getLatitude().toString()
        }
        return map
    }

    private fun getUA(): String? {
        // The return reads UA right after runInMain, so it may still be null if the block has not
        // run yet.
        if (UA == null) {
            SchedulerUtils.runInMain { UA = QsbkApp.getInstance().defaultWebViewUA }
        }
        return UA
    }
}

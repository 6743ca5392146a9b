/*
 * Loads, caches and shows reward videos through the TTRewardAd mediation API for web pages hosted
 * in SimpleWebActivity, then reports a closed ad to the server. preloadAD and loadAndShowAD share
 * cacheRewardVideoAD, keyed by ad type: preloading stores an ad once it is cached, and showing
 * either takes a stored ad out of the map or loads a fresh one. After each show call on a ready
 * ad, showRewardAd starts preloading the next ad of the same type. When the ad closes, a reward
 * report is sent, and on a server reply the web page gets a "rewardVideo"/"closed" request.
 */
package qsbk.app.ad.reward

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.AdSlot
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.reward.TTRewardAd
import com.bytedance.msdk.api.reward.TTRewardedAdListener
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback

import org.json.JSONObject

import qsbk.app.Constants
import qsbk.app.IndexConfig
import qsbk.app.QsbkApp
import qsbk.app.activity.SimpleWebActivity
import qsbk.app.business.cafe.plugin.RewardVideoPlugin
import qsbk.app.common.http.EncryptHttpTask
import qsbk.app.common.http.HttpCallBack
import qsbk.app.core.AsyncTask
import qsbk.app.core.utils.LogUtils
import qsbk.app.core.utils.Md5Utils
import qsbk.app.core.utils.ToastUtil
import qsbk.app.core.web.route.IWebResponse

class TTMediationRewardVideoHelper : RewardVideoHelper {

    /**
     * Set by init but read only there, so repeat init calls return early and nothing else depends
     * on it.
     */
    private var hasInited = false

    /**
     * Holds at most one ad per type; a second preload of the same type replaces the earlier entry
     * when its load finishes.
     */
    val cacheRewardVideoAD = hashMapOf<String, TTRewardAd>()

    /**
     * Built once on first use and then reused, so its user id is that of the user logged in at
     * that moment; callers check login before touching it, since the !! throws with no user.
     */
    private val adSlot: AdSlot by lazy(LazyThreadSafetyMode.NONE) {
        val loginUserInfo = QsbkApp.getLoginUserInfo()!!
        AdSlot.Builder().setAdStyleType(2)
            .setAdCount(1)
            .setUserID(loginUserInfo.userId)
            .setOrientation(1)
            .build()
    }

    /**
     * Types that fall back to the first built-in placement id in getDefaultAdId.
     */
    private val thirdType: ArrayList<String> by lazy(LazyThreadSafetyMode.NONE) {
        arrayListOf(
            Constants.ADType.REWARD_TASK_TYPE,
            Constants.ADType.REWARD_COMMENT_TYPE,
            Constants.ADType.REWARD_PUBLISHING_TYPE,
            Constants.ADType.REWARD_PUBLISH_TOPIC_TYPE,
            Constants.ADType.REWARD_PRIVACY_TYPE
        )
    }

    override fun init(context: Context) {
        if (hasInited) {
            return
        } else {
            hasInited = true
        }
    }

    /**
     * Nothing is stored on load failure, so a later loadAndShowAD for this type falls back to
     * loading on demand.
     */
    override fun preloadAD(activity: SimpleWebActivity, type: String) {
        if (QsbkApp.getLoginUserInfo() == null) {
            ToastUtil.Short("未登录")
            return
        }
        LogUtils.d(TAG, "开始 预加载 $type")
        activity?.let { activity ->
            val ad = TTRewardAd(activity, getPosIdByType(type))
            ad.loadRewardAd(adSlot, object : TTRewardedAdLoadCallback {
                override fun onRewardVideoAdLoad() {

                }

                // The ad is stored only after its creative is cached, so loadAndShowAD can show it
                // at once.
                override fun onRewardVideoCached() {
                    cacheRewardVideoAD[type] = ad
                    LogUtils.d(TAG, " 预加载 成功 $type $ad  ${cacheRewardVideoAD.toString()}")
                }

                override fun onRewardVideoLoadFail(adError: AdError?) {

                }
            })
        }
    }

    override fun loadAndShowAD(
        activity: Activity,
        type: String,
        listener: RewardVideoPlugin.RewardVideoLoadAndShowListener
    ) {
        if (QsbkApp.getLoginUserInfo() == null) {
            ToastUtil.Short("未登录")
            return
        }
        (activity as? SimpleWebActivity)?.run {
            LogUtils.d(
                TAG,
                " 展示广告 $type ${cacheRewardVideoAD} ${cacheRewardVideoAD.containsKey(type)}"
            )
            // remove takes the ad out of the map, so one cached ad is shown at most once, even
            // when it turns out not to be ready.
            if (cacheRewardVideoAD.containsKey(type)) {
                showRewardAd(cacheRewardVideoAD.remove(type), this, type, listener)
            } else {
                val ad = TTRewardAd(activity, getPosIdByType(type))
                ad.loadRewardAd(
                    adSlot,
                    object : TTRewardedAdLoadCallback {
                        override fun onRewardVideoAdLoad() {
                        }

                        // Showing waits for the cached callback rather than onRewardVideoAdLoad,
                        // so the ad is already loaded when showRewardAd checks isReady.
                        override fun onRewardVideoCached() {
                            showRewardAd(ad, this@run, type, listener)
                        }

                        override fun onRewardVideoLoadFail(adError: AdError?) {
                            listener.onFailure(State.ERR_NOT_LOADED)
                        }
                    }
                )
            }
        }
    }

    /**
     * Reports success to the listener right after the show call, before the user finishes
     * watching; the reward report is sent by notifyCloseAdToServer only when the ad closes.
     */
    fun showRewardAd(
        mTTRewardAd: TTRewardAd?,
        activity: SimpleWebActivity,
        type: String,
        listener: RewardVideoPlugin.RewardVideoLoadAndShowListener
    ) {
        mTTRewardAd?.let {
            if (it.isReady) {
                it.showRewardAd(activity, object : TTRewardedAdListener {
                    override fun onRewardedAdShow() {
                        LogUtils.d(TAG, "广告的展示回调  ")
                    }

                    override fun onRewardClick() {
                        LogUtils.d(TAG, " 广告的下载bar点击回调-注意Admob的激励视频不会回调该方法   ")
                    }

                    // Reward reporting is tied to closing, not to onRewardVerify, so it runs
                    // whenever the user closes the ad.
                    override fun onRewardedAdClosed() {
                        LogUtils.d("TTRewardVideoHelper", "rewardVideoAd close")
                        notifyCloseAdToServer(activity, type)
                    }

                    override fun onVideoError() {
                        LogUtils.d(TAG, "视频播放失败的回调 - Mintegral GDT Admob广告不存在该回调  ")
                    }

                    override fun onVideoComplete() {
                        LogUtils.d(TAG, " 视频播放完毕的回调 - Admob广告不存在该回调   ")
                    }

                    override fun onSkippedVideo() {

                    }

                    override fun onRewardVerify(rewardItem: RewardItem?) {
                        LogUtils.d(TAG, " 激励视频播放完毕，验证是否有效发放奖励的回调  ")
                    }
                })
                LogUtils.d(TAG, "adNetworkPlatformId: " + it.adNetworkPlatformId)
                LogUtils.d(TAG, "adNetworkRitId：" + it.adNetworkRitId)
                LogUtils.d(TAG, "preEcpm: " + it.preEcpm)
                // Refills the cache for this type so the next request can show without waiting for
                // a load.
                preloadAD(activity, type)
                listener.onSuccess()
            } else {
                listener.onFailure(State.ERR_NOT_LOADED)
            }
        }
    }

    /**
     * 关闭视频后通知服务器
     */
    private fun notifyCloseAdToServer(activity: SimpleWebActivity, type: String) {
        // Skips reporting when the page is closing or no user is logged in, which also keeps the
        // !! below from throwing.
        if (activity.isFinishing || !QsbkApp.isUserLogin()) {
            return
        }
        val url: String = Constants.MISSION_REEARD_VIDEO_COMPLETE
        val map: MutableMap<String, Any?> = HashMap<String, Any?>()
        val uid: String = QsbkApp.getLoginUserInfo()!!.userId
        map["user_id"] = uid
        map["reward_amount"] = 150
        map["reward_name"] = "QbCoin"
        map["unit_id"] = getPosIdByType(type)
        map["unit_type"] = type
        // Hashes the user id plus the current time in milliseconds; the first 24 characters become
        // the transaction id, so two closes by the same user in the same millisecond get the same
        // id.
        val md5 = Md5Utils.encryptMD5(uid + System.currentTimeMillis().toString())
        val transId = md5.substring(0, 24)
        map["trans_id"] = transId
        // Both callbacks check isFinishing again because the activity may have closed while the
        // request ran.
        val task = EncryptHttpTask(url, url, object : HttpCallBack {
            override fun onSuccess(flag: String, jsonObject: JSONObject) {
                if (activity.isFinishing) {
                    return
                }
                // Tells the hosting web page the ad was closed; its reply is ignored.
                activity.reqWeb("rewardVideo", "closed", null,
                    object : IWebResponse {
                        override fun webResponse(response: JSONObject?) {
                        }

                    })
            }

            override fun onFailure(flag: String, errMsg: String) {
                if (activity.isFinishing) {
                    return
                }
                ToastUtil.Short(errMsg)
            }
        })
        task.setMapParams(map)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }


    /**
     * Reads config key QBAdPlaceIdMap, whose entry for a type is an array holding the placement id
     * at index 2. Example: for a two-element array, optString(2) is empty, so the default id is
     * used; a missing key or an entry that is not an array also falls back.
     */
    private fun getPosIdByType(type: String): String {
        if (IndexConfig.getInstance().has("QBAdPlaceIdMap")) {
            val placeIdMap = IndexConfig.getInstance().optJSONObject("QBAdPlaceIdMap")
            if (placeIdMap.has(type)) {
                val array = placeIdMap.optJSONArray(type)
                if (array != null) {
                    val thirdId =
                        if (TextUtils.isEmpty(array.optString(2))) getDefaultAdId(type) else array.optString(
                            2
                        )
                    return thirdId
                }
            }
        }
        return getDefaultAdId(type)
    }

    /**
     * The five reward types in thirdType share one id; every other type gets the second one.
     */
    private fun getDefaultAdId(type: String): String {
        if (thirdType.contains(type)) {
            return "945790137"
        } else {
            return "945775302"
        }
    }

    /**
     * Leaves cached ads in the map; they are not released here.
     */
    override fun onDestroy() {

    }

    companion object {
        private const val TAG = "TTMediationRewardVideoHelper"
    }
}

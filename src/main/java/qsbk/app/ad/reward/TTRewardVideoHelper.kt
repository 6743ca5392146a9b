/*
 * Loads and shows reward video ads for web-page activities. init creates the ad loader once a user
 * is logged in. preloadAD fills a per-type cache, and loadAndShowAD either shows the cached ad or
 * fetches one and shows it at once. Load results arrive in RewardVideoADListenerWrapper, which
 * caches the ad when it has no show listener and shows it otherwise. Each show starts a new
 * preload for the same type, and closing an ad sends an encrypted completion request to the
 * server. Until init succeeds, ttAdManager stays null and every load call is skipped.
 */
package qsbk.app.ad.reward

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

import java.util.HashMap
import java.util.Locale

import qsbk.app.Constants
import qsbk.app.IndexConfig
import qsbk.app.QsbkApp
import qsbk.app.activity.SimpleWebActivity
import qsbk.app.business.cafe.plugin.RewardVideoPlugin
import qsbk.app.common.http.EncryptHttpTask
import qsbk.app.core.AsyncTask
import qsbk.app.core.utils.LogUtils
import qsbk.app.core.utils.Md5Utils
import qsbk.app.core.utils.WindowUtils

class TTRewardVideoHelper : RewardVideoHelper {

    private var ttAdManager: TTAdNative? = null
    private var adSlot: AdSlot? = null
    private var mttRewardVideoAd: TTRewardVideoAd? = null
    private var hasInited = false
    /**
     * Keyed by ad type and holding at most one preloaded ad per type, because put replaces an
     * older entry and loadAndShowAD removes the entry it shows.
     */
    private val cacheRewardVideoAD = HashMap<String,TTRewardVideoAd>()
    private var userId : String? = null

    /**
     * With no logged-in user nothing happens and hasInited stays false, so a later call can retry.
     */
    override fun init(context: Context) {
        if (hasInited) {   //只初始化一次
            return
        }
        if (QsbkApp.getLoginUserInfo() != null) {
            userId = QsbkApp.getLoginUserInfo()?.userId
            ttAdManager = TTAdSdk.getAdManager().createAdNative(context)
            hasInited = true
        }
    }

    /**
     * Passing a null show listener to the wrapper marks this load as a preload, so the loaded ad
     * is cached instead of shown.
     */
    override fun preloadAD(activity: SimpleWebActivity, type : String) {
        if(activity == null ) return
        LogUtils.d(TAG,"开始 预加载 "+type )
        adSlot = generateAdSlot(type)
        ttAdManager?.loadRewardVideoAd(adSlot, RewardVideoADListenerWrapper(activity, getRewardAdInteractionListener(activity,type), null,type))
    }

    /**
     * Activities that are not a SimpleWebActivity are ignored, and the listener then gets no
     * callback at all.
     */
    override fun loadAndShowAD(activity: Activity, type: String,listener: RewardVideoPlugin.RewardVideoLoadAndShowListener) {
        (activity as? SimpleWebActivity)?.let {
            //检测是否有已经预加载的
            if (cacheRewardVideoAD.containsKey(type)) {
                LogUtils.d(TAG," 展示预加载的视频 "+type+" $cacheRewardVideoAD"+"[type]  "+cacheRewardVideoAD)
                // Removing the entry means the same preloaded ad is never shown twice; the preload
                // started by showRewardAd refills the slot.
                var rewardAd = cacheRewardVideoAD.remove(type)
                showRewardAd(rewardAd, it, getRewardAdInteractionListener(it, type), listener, type)
            }else{
                adSlot = generateAdSlot(type)
                LogUtils.d(TAG," 去拉取然后展示 "+type+" $cacheRewardVideoAD"+"[type]  "+cacheRewardVideoAD)
                ttAdManager?.loadRewardVideoAd(adSlot, RewardVideoADListenerWrapper(it, getRewardAdInteractionListener(it,type), listener, type))
            }
        }
    }

    /**
     * Sizes the slot to the full screen in vertical orientation; when no user is logged in, the
     * user id is an empty string.
     */
    private fun generateAdSlot(type: String?): AdSlot {
        return AdSlot.Builder()
                .setImageAcceptedSize(WindowUtils.getScreenWidth(), WindowUtils.getScreenHeight())
                .setExpressViewAcceptedSize(WindowUtils.getScreenWidth(), WindowUtils.getScreenHeight())
                .setCodeId(getPosIdByType(type))
                .setSupportDeepLink(true)
                .setUserID(QsbkApp.getLoginUserInfo()?.userId ?: "")
                .setOrientation(TTAdConstant.VERTICAL).build()
    }

    private fun getRewardAdInteractionListener(activity: SimpleWebActivity, type: String): TTRewardVideoAd.RewardAdInteractionListener {
        return object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                LogUtils.d(TAG,"rewardVideoAd show")
            }

            override fun onAdVideoBarClick() {
                LogUtils.d(TAG,"rewardVideoAd bar click")

            }

            /**
             * The completion report is sent only while the activity is not finishing and a user is
             * logged in, and the method returns early if the user id is null. The reward amount is
             * fixed at 150 whatever onRewardVerify received.
             */
            override fun onAdClose() {
                LogUtils.d(TAG,"rewardVideoAd close")
                if (!activity.isFinishing && QsbkApp.isUserLogin()) {
                    val url = Constants.MISSION_REEARD_VIDEO_COMPLETE
                    val params: MutableMap<String, Any?> = HashMap()
                    val uid = QsbkApp.getLoginUserInfo()?.userId ?: return
                    params["user_id"] = uid
                    params["reward_amount"] = 150
                    params["reward_name"] = "QbCoin"
                    params["unit_id"] = getPosIdByType(type)
                    params["unit_type"] = type
                    //交易id: uid与当前时间戳拼接后MD5的前24位
                    params["trans_id"] = Md5Utils.encryptMD5(uid + System.currentTimeMillis()).substring(0, 24)
                    LogUtils.d(TAG," 穿山甲完成激励视频 "+getPosIdByType(type))
                    val encryptHttpTask = EncryptHttpTask(url, url, AdCloseHttpCallBack(activity))
                    encryptHttpTask.setMapParams(params)
                    encryptHttpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }

            override fun onVideoComplete() {
                LogUtils.d(TAG,"rewardVideoAd complete")

            }

            override fun onVideoError() {

            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?) {
                LogUtils.d(TAG,"onRewardVerify verify:$rewardVerify " + "amount:$rewardAmount " + "name:$rewardName " + "code:$code " + "msg:$msg")
            }

            override fun onSkippedVideo() {

            }

        }
    }

    /**
     * Reads the first element of the type's array in IndexConfig's "QBAdPlaceIdMap". For a map
     * {"feed":["123"]}, type "feed" gives "123". A missing map, missing type, or empty first
     * element keeps POS_ID.
     */
    fun getPosIdByType(type: String?): String {
        var posId = POS_ID
        if (IndexConfig.getInstance().has("QBAdPlaceIdMap")) {
            val jsonObject = IndexConfig.getInstance().optJSONObject("QBAdPlaceIdMap")
            if (jsonObject.has(type)) {
                val jsonArray = jsonObject.optJSONArray(type)
                if (jsonArray != null && !TextUtils.isEmpty(jsonArray.optString(0))) {
                    posId = jsonArray.optString(0)
                }
            }
        }
        return posId
    }

    override fun onDestroy() {

    }

    /**
     * A null ad does nothing and the listener is not called. After showing, success is reported
     * and a preload for the same type starts, so the next request can use the cache.
     */
    private fun showRewardAd(ttRewardVideoAd: TTRewardVideoAd?, activity: SimpleWebActivity, interactionListener: TTRewardVideoAd.RewardAdInteractionListener, listener: RewardVideoPlugin.RewardVideoLoadAndShowListener,type:String) {
        if (ttRewardVideoAd != null) {
            ttRewardVideoAd.setRewardAdInteractionListener(interactionListener)
            ttRewardVideoAd.showRewardVideoAd(activity)
            listener.onSuccess()
            preloadAD(activity,type)
        }
    }

    /**
     * Inner so it can reach the cache and showRewardAd. A null listener means the load was a
     * preload.
     */
    private inner class RewardVideoADListenerWrapper constructor(
            val activity: SimpleWebActivity,
            var interactionListener : TTRewardVideoAd.RewardAdInteractionListener,
            val listener: RewardVideoPlugin.RewardVideoLoadAndShowListener? = null,
            val type:String): TTAdNative.RewardVideoAdListener {
        /**
         * For preloads the listener is null, so a failure is only logged.
         */
        override fun onError(code: Int, message: String) {
            Log.i(TAG, String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", code, message))
            listener?.onFailure(State.ERR_NOT_LOADED)
        }

        override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd) {
            LogUtils.d(TAG,"onRewardVideoAdLoad ")
            // Set on every load, preloads included; the show branch below reads it back.
            this@TTRewardVideoHelper.mttRewardVideoAd = ttRewardVideoAd
            if (listener == null){
                LogUtils.d(TAG," 预加载 成功 "+type+" "+ttRewardVideoAd +"  "+cacheRewardVideoAD.toString())
                cacheRewardVideoAD.put(type,ttRewardVideoAd)
            }else{
                mttRewardVideoAd?.also {
                    LogUtils.d(TAG," 没有预加载 直接拉取展示 "+type+" "+ttRewardVideoAd +"  "+cacheRewardVideoAD.toString())
                    showRewardAd(it,activity,interactionListener,listener,type)
                }
            }
        }

        /**
         * Only logs; showing does not wait for this callback.
         */
        override fun onRewardVideoCached() {
            LogUtils.d(TAG, "onRewardVideoCached")
            Log.i(TAG, "onVideoCached")
        }


    }

    companion object {
        /**
         * Default code id, used when the config has no usable mapping for a type.
         */
        const val POS_ID = "945494415"
        private val TAG = TTRewardVideoHelper::class.java.simpleName
    }


}

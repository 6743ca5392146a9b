/*
 * Picks one reward-video helper and forwards load and preload requests from SimpleWebActivity
 * contexts to it. The init block chooses GDT or TT from a weighted config ratio, and the helper is
 * built lazily on first use, where the mediation switch overrides that choice.
 */
package qsbk.app.ad.reward

import android.content.Context
import java.util.Random
import qsbk.app.QsbkApp
import qsbk.app.activity.SimpleWebActivity
import qsbk.app.ad.feedsad.ttad.ToutiaoAdConstants
import qsbk.app.business.cafe.plugin.RewardVideoPlugin

object RewardVideoManager {

    /**
     * Stays true, meaning GDT, when signRewardVideoRatio is missing.
     */
    private var showGDTAd: Boolean = true

    private val rewardVideoHelper: RewardVideoHelper by lazy {
        getRewardVideoHelper(QsbkApp.mContext)
    }

    init {
        val config = QsbkApp.indexConfig().optJSONObject("signRewardVideoRatio")
        config?.let {
            val gdtRewardAd = it.optInt("GDT_RewardAd")
            val ttRewardAd = it.optInt("TT_RewardAd")
            // Weighted pick: with GDT_RewardAd 3 and TT_RewardAd 1, nextInt(4) gives 0–3; 0–2
            // choose GDT and 3 chooses TT. Missing keys count as 0.
            var rewardAd = if (gdtRewardAd + ttRewardAd == 0) 0 else Random().nextInt(gdtRewardAd + ttRewardAd)
            //比例之和为0时使用gdt；rewardAd 大于等于 gdtRewardAd 时 使用tt，否则使用gdt
            showGDTAd = gdtRewardAd + ttRewardAd == 0 || rewardAd < gdtRewardAd
        }
    }

    private fun getRewardVideoHelper(context: Context) : RewardVideoHelper {
       return if ( ToutiaoAdConstants.isOpenMediationAd()) {
            TTMediationRewardVideoHelper()
                .also { it.init( context) }
        } else {
            if (showGDTAd) {
                GDTRewardVideoHelper().also {
                    it.init(context)
                }
            } else {
                TTRewardVideoHelper().also {
                    it.init( context)
                }
            }
        }
    }

    fun loadAndShowAd(activity: Context, type: String, listener: RewardVideoPlugin.RewardVideoLoadAndShowListener) {
        // Other contexts are ignored and the listener is never called.
        if (activity is SimpleWebActivity) {
            val mActivity = activity as SimpleWebActivity
            rewardVideoHelper.loadAndShowAD(mActivity, type, listener)
        }
    }

    fun preloadAd(activity: Context, type: String) {
        if (activity is SimpleWebActivity) {
            val mActivity = activity as SimpleWebActivity
            rewardVideoHelper.preloadAD(mActivity, type)
        }
    }

    fun onDestroy() {
    }

}

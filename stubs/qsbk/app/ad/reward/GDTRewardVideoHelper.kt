package qsbk.app.ad.reward

import android.app.Activity
import android.content.Context
import qsbk.app.activity.SimpleWebActivity
import qsbk.app.business.cafe.plugin.RewardVideoPlugin

/**
 * Stand-in for the GDT reward video (an ad service not part of this build): it has no video, so
 * every show fails as not loaded.
 */
class GDTRewardVideoHelper : RewardVideoHelper {
    override fun init(context: Context) = Unit

    override fun preloadAD(activity: SimpleWebActivity, type: String) = Unit

    override fun loadAndShowAD(activity: Activity, type: String, listener: RewardVideoPlugin.RewardVideoLoadAndShowListener) {
        listener.onFailure(State.ERR_NOT_LOADED)
    }

    override fun onDestroy() = Unit
}

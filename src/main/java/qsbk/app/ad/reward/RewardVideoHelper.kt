package qsbk.app.ad.reward

import android.app.Activity
import android.content.Context
import qsbk.app.activity.SimpleWebActivity
import qsbk.app.business.cafe.plugin.RewardVideoPlugin

/**
 * One ad network's reward video for the web pages: preload per ad type, then load (or take the
 * preloaded one) and show.
 */
interface RewardVideoHelper {
    fun init(context: Context)

    fun preloadAD(activity: SimpleWebActivity, type: String)

    fun loadAndShowAD(activity: Activity, type: String, listener: RewardVideoPlugin.RewardVideoLoadAndShowListener)

    fun onDestroy()
}

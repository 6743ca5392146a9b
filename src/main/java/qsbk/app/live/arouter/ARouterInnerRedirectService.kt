/*
 * Maps a numeric jump type and a string parameter to an in-app screen through ARouter. The class
 * is registered under the inner-redirect service route, so callers can look it up and let it build
 * the route. innerRedirect picks a destination path for each type and passes jumpParams as the
 * extra that screen reads, such as a user id, url, show mode or level. Types without a branch,
 * such as 12, 13 or 16, match nothing and do nothing.
 */
package qsbk.app.live.arouter

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.core.arouter.ARouterConstants
import qsbk.app.core.arouter.InnerRedirectService
import qsbk.app.core.net.UrlSwitcher
import qsbk.app.core.utils.AppUtils

@Route(path = ARouterConstants.Config.INNER_REDIRECT_SERVICE)
class ARouterInnerRedirectService : InnerRedirectService {
    /**
     * Set by init but not read anywhere in this class.
     */
    private var mContext: Context? = null

    override fun init(context: Context) {
        mContext = context
    }

    /**
     * What jumpParams holds depends on jumpType: a user id for 1, 11, 14 and 15, a url or route
     * URI for 2 and 3, a number for 4, and it is unused for 7, 8, 9, 10 and 17.
     */
    override fun innerRedirect(jumpType: Int, jumpParams: String) {
        when (jumpType) {
            // live room
            1 -> ARouter.getInstance().build("/live/detail")
                    .withString("userId", jumpParams)
                    .withString("next", "drawBox")
                    .navigation()
            // web page
            2 -> {
                // A valid URL opens in the common web page. Any other non-empty value is parsed as
                // a URI and handed to ARouter to resolve as a route. An empty string opens
                // nothing.
                if (UrlSwitcher.isValidUrl(jumpParams)) {
                    ARouter.getInstance().build("/web/common").withString("url", jumpParams).navigation()
                }else {
                    if (!TextUtils.isEmpty(jumpParams)) {
                        ARouter.getInstance().build(Uri.parse(jumpParams)).navigation()
                    }
                }
            }
            // fullscreen web page
            3 -> {
                // Same rule as type 2, but valid URLs go to the full-screen web route.
                if (UrlSwitcher.isValidUrl(jumpParams)) {
                    ARouter.getInstance().build("/web/full").withString("url", jumpParams).navigation()
                }else {
                    if (!TextUtils.isEmpty(jumpParams)) {
                        ARouter.getInstance().build(Uri.parse(jumpParams)).navigation()
                    }
                }
            }
            // The level must parse as a Long: "3" gives 3L, while "abc" or "" falls back to 0L.
            4 -> ARouter.getInstance().build("/live/noble").withLong("level", jumpParams.toLongOrNull() ?: 0L).navigation()
            5 -> ARouter.getInstance().build("/live/task").withString("showMode", jumpParams).navigation()
            6 -> {
                // Needs an attached activity from AppUtils; when there is none, type 6 is dropped
                // without any navigation.
                AppUtils.getInstance().attachedActivity?.let {
                    AppUtils.getInstance().userInfoProvider.toLive(it, jumpParams, 2L)
                }
            }
            7 -> ARouter.getInstance().build("/live/store").navigation()
            8 -> {
                ARouter.getInstance().build("/pay/recharge").navigation()
            }
            9 -> ARouter.getInstance().build("/home/tab").withString("tab", "live").navigation()
            10 -> ARouter.getInstance().build("/live/bag").navigation()
            // Built from a parsed Uri rather than a plain path string, unlike most branches; the
            // user id is still passed as an extra.
            11 -> ARouter.getInstance().build(Uri.parse("/live/gift/wall")).withString(
                    "userId", jumpParams
            ).navigation()
            14 ->
                ARouter.getInstance().build("/live/guard").withString("userId", jumpParams).navigation()
            15 ->
                ARouter.getInstance().build(Uri.parse("/live/mining")).withString("userId", jumpParams).navigation()
            17 ->
                ARouter.getInstance().build("/live/level").navigation()

        }
    }
}

package qsbk.app.ad.reward

import org.json.JSONObject
import qsbk.app.activity.SimpleWebActivity
import qsbk.app.common.http.HttpCallBack
import qsbk.app.core.utils.ToastUtil
import qsbk.app.core.web.route.EmptyResp

/**
 * Once the server has the watched reward video, tells the web page that the video was closed.
 */
class AdCloseHttpCallBack(private val activity: SimpleWebActivity) : HttpCallBack {
    override fun onSuccess(flag: String, jsonObject: JSONObject) {
        if (!activity.isFinishing) {
            activity.reqWeb("rewardVideo", "closed", null, EmptyResp())
        }
    }

    override fun onFailure(flag: String, errMsg: String) {
        if (!activity.isFinishing) {
            ToastUtil.Short(errMsg)
        }
    }
}

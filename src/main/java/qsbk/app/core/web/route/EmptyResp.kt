package qsbk.app.core.web.route

import org.json.JSONObject

/**
 * For requests whose answer nobody waits for: the answer is dropped.
 */
class EmptyResp : IWebResponse {
    override fun webResponse(response: JSONObject?) {
    }
}

package qsbk.app.core.web.route

import org.json.JSONObject

/**
 * Receives the web page's answer to a request sent to it.
 */
interface IWebResponse {
    fun webResponse(response: JSONObject?)
}

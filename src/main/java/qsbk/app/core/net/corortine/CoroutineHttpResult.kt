/*
 * Holds a request's success flag, data and error details.
 */
package qsbk.app.core.net.corortine

import org.json.JSONObject

data class CoroutineHttpResult<T>(
    val successFul: Boolean,
    var data: T? = null,
    val errCode: Int = 0,
    val errMsg: String = "",
    val errData: JSONObject? = null,
    val exception: Exception? = null
) {
    fun isSuccessFul(): Boolean {
        // Success with null data still counts as unsuccessful.
        return successFul && data != null
    }
}

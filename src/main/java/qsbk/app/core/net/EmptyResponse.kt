package qsbk.app.core.net

import com.google.gson.annotations.SerializedName

/**
 * The type Empty response.
 */
data class EmptyResponse(
    val err: Int,
    @SerializedName("err_msg")
    val errMsg: String
)

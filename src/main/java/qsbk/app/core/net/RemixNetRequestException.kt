/*
 * Request failure carrying a numeric code, which withHttp copies into errCode.
 */
package qsbk.app.core.net

data class RemixNetRequestException(val code: Int, val msg: String?) : RuntimeException(msg)

package qsbk.app.core.net.response

import com.google.gson.reflect.TypeToken
import qsbk.app.core.utils.AppUtils

/**
 * Gson views of a response: the whole object, or the value under a key (null when absent).
 */
fun <T> BaseResponse.getResponse(typeToken: TypeToken<T>): T? =
    AppUtils.getGson().fromJson(parent.toString(), typeToken.type)

fun <T> BaseResponse.getResponse(key: String, typeToken: TypeToken<T>): T? =
    parent.opt(key)?.let { AppUtils.getGson().fromJson(it.toString(), typeToken.type) }

fun <T> BaseResponse.getListResponse(key: String, typeToken: TypeToken<List<T>>): List<T>? =
    getResponse(key, typeToken)

/*
 * Adapts the callback-style NetworkRequestBuilder into RxJava Observables and suspending coroutine
 * calls, and turns the JSON given to its onSuccess callback into a typed result. Each entry point
 * registers onSuccess, onFailed and onFinished on the builder before calling request(), so the
 * callbacks are in place before the request starts. The JSON goes through the same steps in every
 * entry point: reject a null or blank body, pick the object or array named by the builder's key,
 * then convert it with GsonUtils or pass org.json values through as they are. Each failure reaches
 * the caller as a RemixNetRequestException that carries either one of the negative codes below or
 * the code passed to onFailed.
 */
package qsbk.app.core.net

import com.google.gson.JsonSyntaxException
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import qsbk.app.core.utils.GsonUtils
import kotlin.coroutines.resumeWithException

/**
 * These two are public so code outside this file can compare against them; the private codes below
 * are visible only within this file.
 */
const val ERR_CODE_UNKNOWN_EXCEPTION = -999999
const val ERR_CODE_NO_NETWORK = -100010
/**
 * Zero marks success; each code this file creates itself is negative, so none of them can equal
 * it.
 */
private const val ERR_CODE_SUCCEED = 0
private const val ERR_CODE_NOT_ERR_KEY = -100001
private const val ERR_CODE_JSON_SYNTAX_ERROR = -100004
private const val ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT = -100003
private const val ERR_CODE_RESPONSE_NULL = -100002
private const val ERR_CODE_JSON_DATA_NULL = -100000
private const val KEY_ERR_CODE = "err"
private const val KEY_ERR_MSG = "err_msg"

/**
 * Each path inside onSuccess emits at most one item or one error. onFinished completes the stream,
 * and RxJava ignores that completion once onError has already ended it.
 */
fun <T : Any> NetworkRequestBuilder.requestRx(clazz: Class<T>): Observable<T> {
    // it is the ObservableEmitter, and the builder methods are reached through the extension
    // receiver, so each subscription registers the callbacks again on the same builder and calls
    // request() again.
    return Observable.create {
        onSuccess { json ->
            val keyTemp = this.key
            // Rejects both a missing body and a JSONObject whose text is blank, with
            // ERR_CODE_JSON_DATA_NULL, before any key lookup.
            if (json == null || json.toString().isBlank()) {
                val exception = RemixNetRequestException(
                    ERR_CODE_JSON_DATA_NULL,
                    "data is null"
                )
                // Every emission is guarded by isDisposed, so a response that arrives after the
                // subscriber has disposed is dropped rather than delivered.
                if (!it.isDisposed) it.onError(exception)
                return@onSuccess
            }
            // A null or blank key makes the whole response the payload; otherwise optJSONObject
            // returns the object under the key, or null when the key is absent or holds a
            // non-object, which for a JSONObject request ends in ERR_CODE_RESPONSE_NULL.
            val target = if (keyTemp.isNullOrBlank()) {
                json
            } else {
                json.optJSONObject(keyTemp)
            }
            val result = when (clazz) {
                // Because T is erased, this cast does not check the type, so the result is null
                // only when target is null.
                JSONObject::class.java -> target as? T
                // Arrays are read from the root json, not from target, so key "list" on
                // {"list":[1,2]} gives [1,2]; with no key there is nothing to read, and the
                // request fails with ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT.
                JSONArray::class.java -> {
                    if (keyTemp.isNullOrBlank()) {
                        val exception = RemixNetRequestException(
                            ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT,
                            "JSONArray need a key，root json array not support!"
                        )
                        if (!it.isDisposed) it.onError(exception)
                        return@onSuccess
                    }
                    json.optJSONArray(keyTemp) as? T
                }
                else -> {
                    try {
                        // Any other class is bound by Gson from the text of target, e.g. key
                        // "data" on {"data":{"id":1}} parses {"id":1}, and a null target is passed
                        // as the text null. Only JsonSyntaxException is mapped to
                        // ERR_CODE_JSON_SYNTAX_ERROR; other exceptions propagate out of the
                        // callback.
                        GsonUtils.fromJson(target.toString(), clazz)
                    } catch (e: JsonSyntaxException) {
                        val exception = RemixNetRequestException(
                            ERR_CODE_JSON_SYNTAX_ERROR,
                            e.message
                        )
                        if (!it.isDisposed) it.onError(exception)
                        return@onSuccess
                    }
                }
            }

            // Covers a missing key, a non-object value under the key, and a converter that returns
            // null.
            if (result == null) {
                val exception = RemixNetRequestException(
                    ERR_CODE_RESPONSE_NULL,
                    "response is null"
                )
                if (!it.isDisposed) it.onError(exception)
                return@onSuccess
            }

            if (!it.isDisposed) it.onNext(result)
        }.onFailed { code, msg ->
            if (!it.isDisposed) it.onError(RemixNetRequestException(code, msg))
        }.onFinished {
            if (!it.isDisposed) it.onComplete()
        }.request()
    }
}

/**
 * 获取json array
 */
fun <T> NetworkRequestBuilder.requestListRx(clazz: Class<T>): Observable<List<T>> {
    // Unlike requestRx, a blank key is not rejected here: the array is read straight from the root
    // object by key, and a missing or non-array value becomes an empty string that is handed to
    // GsonUtils.fromJsonList instead of failing at this point.
    return Observable.create {
        onSuccess { json ->
            val keyTemp = this.key

            if (json == null || json.toString().isBlank()) {
                val exception = RemixNetRequestException(
                    ERR_CODE_JSON_DATA_NULL,
                    "data is null"
                )
                if (!it.isDisposed) it.onError(exception)
                return@onSuccess
            }

            // The try covers both the lookup and the conversion, so a JsonSyntaxException from
            // fromJsonList becomes ERR_CODE_JSON_SYNTAX_ERROR, while the null check inside still
            // returns early.
            try {
                val jsonArray = json.optJSONArray(keyTemp)

                /**
                 * 返回数据list可能为空
                 */
                val result =
                    GsonUtils.fromJsonList(jsonArray?.toString().orEmpty(), clazz)

                // A null list from fromJsonList is reported as ERR_CODE_RESPONSE_NULL; a non-null
                // empty list is emitted as a normal value.
                if (result == null) {
                    val exception = RemixNetRequestException(
                        ERR_CODE_RESPONSE_NULL,
                        "response is null"
                    )
                    if (!it.isDisposed) it.onError(exception)
                    return@onSuccess
                }

                if (!it.isDisposed) it.onNext(result)
            } catch (e: JsonSyntaxException) {
                val exception = RemixNetRequestException(
                    ERR_CODE_JSON_SYNTAX_ERROR,
                    e.message
                )
                if (!it.isDisposed) it.onError(exception)
            }
        }.onFailed { code, msg ->
            if (!it.isDisposed) it.onError(RemixNetRequestException(code, msg))
        }.onFinished {
            if (!it.isDisposed) it.onComplete()
        }.request()
    }
}

/**
 * Suspends until a callback resumes the continuation; the parsing rules match requestRx, but
 * results and errors resume the caller instead of going to an emitter, so onFinished is given an
 * empty body.
 */
suspend fun <T> NetworkRequestBuilder.requestCoroutine(clazz: Class<T>): T {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            cancel()
        }
        onSuccess { json ->
            val keyTemp = this.key
            if (json == null || json.toString().isBlank()) {
                val exception = RemixNetRequestException(
                    ERR_CODE_JSON_DATA_NULL,
                    "data is null"
                )
                // resumeWithException makes the suspended call throw this exception at the caller.
                continuation.resumeWithException(exception)
                return@onSuccess
            }
            val target = if (keyTemp.isNullOrBlank()) {
                json
            } else {
                json.optJSONObject(keyTemp)
            }
            val result = when (clazz) {
                // The erased cast does not check the type; only a null target yields null.
                JSONObject::class.java -> target as? T
                JSONArray::class.java -> {
                    if (keyTemp.isNullOrBlank()) {
                        val exception = RemixNetRequestException(
                            ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT,
                            "JSONArray need a key，root json array not support!"
                        )
                        continuation.resumeWithException(exception)
                        return@onSuccess
                    }
                    // Read from the root json by key, not from target.
                    json.optJSONArray(keyTemp) as? T
                }
                else -> {
                    try {
                        // A null target reaches Gson as the text null, and a syntax error becomes
                        // ERR_CODE_JSON_SYNTAX_ERROR.
                        GsonUtils.fromJson(target.toString(), clazz)
                    } catch (e: JsonSyntaxException) {
                        val exception = RemixNetRequestException(
                            ERR_CODE_JSON_SYNTAX_ERROR,
                            e.message
                        )
                        continuation.resumeWithException(exception)
                        return@onSuccess
                    }
                }
            }

            if (result == null) {
                val exception = RemixNetRequestException(
                    ERR_CODE_RESPONSE_NULL,
                    "response is null"
                )
                continuation.resumeWithException(exception)
                return@onSuccess
            }

            // The onCancellation block runs when the coroutine was already cancelled as the value
            // arrives; the value is then dropped and the builder's cancel() is called.
            continuation.resume(result) {
                cancel()
            }
        }.onFailed { code, msg ->
            continuation.resumeWithException(RemixNetRequestException(code, msg))
        }.onFinished { }.request()
    }
}

/**
 * List form of requestCoroutine, with the same key handling as requestListRx: an empty list
 * resumes normally, and a null list from fromJsonList throws ERR_CODE_RESPONSE_NULL.
 */
suspend fun <T> NetworkRequestBuilder.requestListCoroutine(clazz: Class<T>): List<T> {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            cancel()
        }

        onSuccess { json ->
            val keyTemp = this.key
            if (json == null || json.toString().isBlank()) {
                val exception = RemixNetRequestException(
                    ERR_CODE_JSON_DATA_NULL,
                    "data is null"
                )
                continuation.resumeWithException(exception)
                return@onSuccess
            }
            try {
                // A missing or non-array value gives null, which orEmpty below turns into an empty
                // string.
                val jsonArray = json.optJSONArray(keyTemp)

                /**
                 * 返回数据list可能为空
                 */
                val result =
                    GsonUtils.fromJsonList(jsonArray?.toString().orEmpty(), clazz)

                if (result == null) {
                    val exception = RemixNetRequestException(
                        ERR_CODE_RESPONSE_NULL,
                        "response is null"
                    )
                    continuation.resumeWithException(exception)
                    return@onSuccess
                }

                // Same late-cancellation handling as in requestCoroutine: the list is dropped and
                // the request cancelled.
                continuation.resume(result) {
                    cancel()
                }
            } catch (e: JsonSyntaxException) {
                val exception = RemixNetRequestException(
                    ERR_CODE_JSON_SYNTAX_ERROR,
                    e.message
                )
                continuation.resumeWithException(exception)
            }
        }.onFailed { code, msg ->
            continuation.resumeWithException(RemixNetRequestException(code, msg))
        }.onFinished { }.request()
    }
}


/**
 * Untyped JSONObject form: the when subject is fixed to JSONObject, so the result is the whole
 * response for a blank key, or otherwise the object under the key.
 */
suspend fun NetworkRequestBuilder.requestCoroutine(): JSONObject {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            cancel()
        }
        onSuccess { json ->
            val keyTemp = this.key
            if (json == null || json.toString().isBlank()) {
                val exception = RemixNetRequestException(
                    ERR_CODE_JSON_DATA_NULL,
                    "data is null"
                )
                continuation.resumeWithException(exception)
                return@onSuccess
            }
            val target = if (keyTemp.isNullOrBlank()) {
                json
            } else {
                json.optJSONObject(keyTemp)
            }
            val result = when (JSONObject::class.java) {
                JSONObject::class.java -> target
                JSONArray::class.java -> {
                    if (keyTemp.isNullOrBlank()) {
                        val exception = RemixNetRequestException(
                            ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT,
                            "JSONArray need a key，root json array not support!"
                        )
                        continuation.resumeWithException(exception)
                        return@onSuccess
                    }
                    json.optJSONArray(keyTemp)
                }
                else -> {
                    try {
                        GsonUtils.fromJson(target.toString(), JSONObject::class.java)
                    } catch (e: JsonSyntaxException) {
                        val exception = RemixNetRequestException(
                            ERR_CODE_JSON_SYNTAX_ERROR,
                            e.message
                        )
                        continuation.resumeWithException(exception)
                        return@onSuccess
                    }
                }
            }

            // Reached when the key names a missing or non-object value, which then throws
            // ERR_CODE_RESPONSE_NULL.
            if (result == null) {
                val exception = RemixNetRequestException(
                    ERR_CODE_RESPONSE_NULL,
                    "response is null"
                )
                continuation.resumeWithException(exception)
                return@onSuccess
            }

            // The cast holds because the branch taken yields only a JSONObject or null, and null
            // was handled above.
            continuation.resume(result as JSONObject) {
                cancel()
            }
        }.onFailed { code, msg ->
            continuation.resumeWithException(RemixNetRequestException(code, msg))
        }.onFinished { }.request()
    }
}

/**
 * Untyped array form: the when subject is fixed to JSONArray, so a blank key throws
 * ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT; otherwise the array under the key of the root object is
 * returned, e.g. key "items" on {"items":[{},{}]} gives a two-element JSONArray.
 */
suspend fun NetworkRequestBuilder.requestListCoroutine(): JSONArray {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            cancel()
        }
        onSuccess { json ->
            val keyTemp = this.key
            if (json == null || json.toString().isBlank()) {
                val exception = RemixNetRequestException(
                    ERR_CODE_JSON_DATA_NULL,
                    "data is null"
                )
                continuation.resumeWithException(exception)
                return@onSuccess
            }
            val target = if (keyTemp.isNullOrBlank()) {
                json
            } else {
                json.optJSONObject(keyTemp)
            }
            val result = when (JSONArray::class.java) {
                JSONObject::class.java -> target
                JSONArray::class.java -> {
                    if (keyTemp.isNullOrBlank()) {
                        val exception = RemixNetRequestException(
                            ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT,
                            "JSONArray need a key，root json array not support!"
                        )
                        continuation.resumeWithException(exception)
                        return@onSuccess
                    }
                    json.optJSONArray(keyTemp)
                }
                else -> {
                    try {
                        GsonUtils.fromJson(target.toString(), JSONArray::class.java)
                    } catch (e: JsonSyntaxException) {
                        val exception = RemixNetRequestException(
                            ERR_CODE_JSON_SYNTAX_ERROR,
                            e.message
                        )
                        continuation.resumeWithException(exception)
                        return@onSuccess
                    }
                }
            }

            // A missing or non-array value under the key arrives here as null and throws
            // ERR_CODE_RESPONSE_NULL.
            if (result == null) {
                val exception = RemixNetRequestException(
                    ERR_CODE_RESPONSE_NULL,
                    "response is null"
                )
                continuation.resumeWithException(exception)
                return@onSuccess
            }

            // Non-null at this point and taken from optJSONArray, so the cast holds.
            continuation.resume(result as JSONArray) {
                cancel()
            }
        }.onFailed { code, msg ->
            continuation.resumeWithException(RemixNetRequestException(code, msg))
        }.onFinished { }.request()
    }
}

/**
 * 解析json
 */
private fun <T> JSONObject?.parse(
    key: String? = null,
    clazz: Class<T>,
    onFailed: (e: Exception) -> Unit,
    onSucceed: (data: T) -> Unit
) {
    // Same rules as requestCoroutine, but the key comes from the parameter and the outcome goes to
    // at most one of the two callbacks; a null receiver is treated like a blank body.
    if (this == null || this.toString().isBlank()) {
        val exception =
            RemixNetRequestException(
                ERR_CODE_JSON_DATA_NULL,
                "data is null"
            )
        onFailed.invoke(exception)
        return
    }
    val target = if (key.isNullOrBlank()) {
        this
    } else {
        this.optJSONObject(key)
    }

    val result = when (clazz) {
        // As in requestRx, the erased cast does not check the type.
        JSONObject::class.java -> target as? T
        JSONArray::class.java -> {
            if (key.isNullOrBlank()) {
                val exception = RemixNetRequestException(
                    ERR_CODE_ROOT_JSON_ARRAY_NOT_SUPPORT,
                    "JSONArray need a key，root json array not support!"
                )
                onFailed.invoke(exception)
                return
            }
            // Arrays come from the receiver by key, not from target.
            this.optJSONArray(key) as? T
        }
        else -> {
            try {
                // Only JsonSyntaxException is turned into onFailed; any other exception propagates
                // to the caller of parse.
                GsonUtils.fromJson(target.toString(), clazz)
            } catch (e: JsonSyntaxException) {
                val exception = RemixNetRequestException(
                    ERR_CODE_JSON_SYNTAX_ERROR,
                    e.message
                )
                onFailed.invoke(exception)
                return
            }
        }
    }

    // A missing key, a non-object value under it, or a null conversion all end here with
    // ERR_CODE_RESPONSE_NULL.
    if (result == null) {
        val exception = RemixNetRequestException(
            ERR_CODE_RESPONSE_NULL,
            "response is null"
        )
        onFailed.invoke(exception)
        return
    }
    onSucceed.invoke(result)
}

private fun <T> JSONObject?.parseList(
    key: String? = null,
    clazz: Class<T>,
    onFailed: (e: Exception) -> Unit,
    onSucceed: (data: List<T>) -> Unit
) {
    // List counterpart of parse, with the same rules as requestListRx; unlike parse, the key is
    // not checked for blankness before optJSONArray.
    if (this == null || this.toString().isBlank()) {
        val exception = RemixNetRequestException(
            ERR_CODE_JSON_DATA_NULL,
            "data is null"
        )
        onFailed.invoke(exception)
        return
    }

    try {
        val jsonArray = this.optJSONArray(key)

        /**
         * 返回数据list可能为空
         */
        val result =
            GsonUtils.fromJsonList(jsonArray?.toString().orEmpty(), clazz)

        if (result == null) {
            val exception = RemixNetRequestException(
                ERR_CODE_RESPONSE_NULL,
                "response is null"
            )
            onFailed.invoke(exception)
            return
        }
        // A non-null list, empty or not, is a success.
        onSucceed.invoke(result)
    } catch (e: JsonSyntaxException) {
        val exception = RemixNetRequestException(
            ERR_CODE_JSON_SYNTAX_ERROR,
            e.message
        )
        onFailed.invoke(exception)
    }
}

/*
 * Runs a suspending request block and wraps its outcome in a CoroutineHttpResult. A missing
 * network connection returns a failure before the block runs, and thrown exceptions become failed
 * results. withHttpSucceed reduces the result to its data or null.
 */
package qsbk.app.core.net

import qsbk.app.core.R
import qsbk.app.core.ext.CommonExt
import qsbk.app.core.net.corortine.CoroutineHttpResult
import qsbk.app.core.utils.AppUtils
import qsbk.app.core.utils.ResUtils
import qsbk.app.core.utils.ToastUtil
import java.util.concurrent.CancellationException

/**
 * 请求成功且有数据时返回数据，否则返回 null
 */
suspend fun <T> withHttpSucceed(exceptionToast: Boolean = false, requestBlock: suspend () -> T): T? {
    val result = withHttp(exceptionToast, requestBlock)
    // Returns null both on failure and when the block succeeded but returned null, since
    // isSuccessFul also requires non-null data.
    return if (result.isSuccessFul()) result.data else null
}

/**
 * 默认请求方式
 */
suspend fun <T> withHttp(exceptionToast: Boolean = false, requestBlock: suspend () -> T): CoroutineHttpResult<T> {
    if (!CommonExt.isNetworkConnected(AppUtils.getInstance().appContext)) {
        if (exceptionToast) ToastUtil.Long(ResUtils.getStr(R.string.net_error))
        return RemixNetRequestException(-100010, ResUtils.getStr(R.string.net_error)).toCoroutineHttpResult()
    }
    val result = CoroutineHttpResult<T>(true)
    try {
        result.data = requestBlock()
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of being reported as a failed
        // request.
        throw e
    } catch (e: Exception) {
        if (exceptionToast && !e.message.isNullOrBlank()) ToastUtil.Long(e.message)
        e.printStackTrace()
        return e.toCoroutineHttpResult()
    }
    return result
}

private fun <T> Exception.toCoroutineHttpResult(): CoroutineHttpResult<T> {
    return if (this is RemixNetRequestException) {
        CoroutineHttpResult(successFul = false, data = null, errCode = code, errMsg = this.message ?: "", exception = this)
    } else {
        // Exceptions without their own code share -999999, and a null message becomes an empty
        // string.
        CoroutineHttpResult(successFul = false, data = null, errCode = -999999, errMsg = this.message ?: "", exception = this)
    }
}

/*
 * Adds cursor-style pagination to RefreshRecyclerView. It wraps the caller's RefreshLogicListener.
 * Each successful response stores next_order, next_page, next_offset, next_count and has_more.
 * Later requests that are not for the first page send these values back as order, page, offset and
 * count. When has_more is false, load-more is turned off. Pull-down refresh is disabled from
 * construction.
 */
package qsbk.app.core.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import qsbk.app.core.net.response.BaseResponse
import qsbk.app.core.utils.LogUtils

/**
 * 带有分页的回调视图
 * 根据非首页中带有的page数据生成参数
 */
class PageRefreshRecyclerView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RefreshRecyclerView<T>(context, attrs) {

    private var nextPage: Int = 0
    private var nextOrder = ""
    private var nextOffset = ""
    private var nextCount = 0
    private var _hasMore = true
    val hasMore get() = _hasMore

    init {
        mPageKey = "_page"
        setPullDownToRefresh(false)
    }

    override fun buildRefreshLogic(data: MutableList<T>?,
                                   listener: RefreshLogicListener<T>) {
        // Every callback delegates to the caller's listener. Only the request params and the
        // success parsing are extended.
        super.buildRefreshLogic(data, object : RefreshLogicListener<T>() {
            override fun getAdapter(data: MutableList<T>?): RecyclerView.Adapter<*> {
                return listener.getAdapter(data)
            }

            override fun getRequestParams(): MutableMap<String, String> {
                // The listener's own map is changed in place when it returns one; a new map is
                // made only when it returns null.
                val params = listener.requestParams ?: HashMap()
                // A first-page request sends no cursor values, so a refresh starts from the
                // server's default position.
                if (!isFirstPage) {
                    params["order"] = nextOrder
                    params["page"] = nextPage.toString().plus("")
                    params["offset"] = nextOffset
                    params["count"] = nextCount.toString().plus("")
                }
                return params
            }

            override fun getRequestUrl(): String {
                return listener.requestUrl
            }

            override fun onSuccess(resp: BaseResponse?): MutableList<T> {
                // The cursor is read before the caller parses the data, so any request made from
                // onSuccess already uses the new page values.
                resp?.let {
                    obtainPageParams(it)
                }
                return listener.onSuccess(resp)
            }
        })
    }

    /**
     * Overwrites all the stored cursor values from each response.
     */
    private fun obtainPageParams(resp: BaseResponse) {
        nextOrder = resp.getSimpleDataStr("next_order")
        nextPage = resp.getSimpleDataInt("next_page")
        nextOffset = resp.getSimpleDataStr("next_offset")
        nextCount = resp.getSimpleDataInt("next_count")
        _hasMore = resp.getSimpleDataBoolean("has_more")
        //没有更多数据时禁止加载更多
        setForbiddenLoadMore(!_hasMore)
        LogUtils.d(
            "PageRefreshRecyclerView",
            "obtainPageParams: hasMore = %b",
            _hasMore
        )
    }
}

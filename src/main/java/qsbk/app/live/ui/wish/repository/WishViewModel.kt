/*
 * Submits a wish gift list and fetches wish gift info, reporting both outcomes through LiveData.
 * makeWishGift validates the items, serializes them to JSON and posts them from viewModelScope. It
 * then publishes a MakeWishResult code: 1 for a null or empty list, the first invalid item's
 * nonzero checkValid code, 0 on success or 4 on failure. getWishGiftInfo starts a request and
 * returns the same shared LiveData on every call, so observers see whichever response lands last.
 */
package qsbk.app.live.ui.wish.repository

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import kotlinx.coroutines.launch
import qsbk.app.core.net.EmptyResponse
import qsbk.app.core.net.NetworkRequestBuilder
import qsbk.app.core.net.requestCoroutine
import qsbk.app.core.net.withHttpSucceed
import qsbk.app.core.utils.ToastUtil
import qsbk.app.live.R
import qsbk.app.live.ui.wish.model.WishGiftInfo
import qsbk.app.live.ui.wish.model.WishGiftItem

class WishViewModel(application: Application) : AndroidViewModel(application) {

    private val _makeWishLiveData = MutableLiveData<MakeWishResult>()
    private val _wishInfoLiveData: MutableLiveData<WishGiftInfo?> = MutableLiveData()

    val makeWishGiftLiveData : LiveData<MakeWishResult> get() = _makeWishLiveData

    /**
     * The early results are set with value=, which LiveData allows only on the main thread, so
     * callers must invoke this from there.
     */
    fun makeWishGift(wishGiftItems: List<WishGiftItem>?) {
        if (wishGiftItems.isNullOrEmpty()) {
            ToastUtil.Long(R.string.wish_add_gift_make_wish_illegal)
            _makeWishLiveData.value = MakeWishResult(1)
            return
        }

        // Checking stops at the first invalid item, and later items are never validated or
        // reported.
        wishGiftItems.forEach {
            val result = it.checkValid()
            if (result != 0) {
                ToastUtil.Short(it.inValidStr)
                _makeWishLiveData.value = MakeWishResult(result, it)
                return
            }
        }

        val params = mutableMapOf<String, String>()
        // progressCount fields are left out of the submitted wish
        val gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                // A null FieldAttributes also counts as skipped.
                return f?.name?.contains("progressCount") ?: true
            }

            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }

        }).create()
        val wish = gson.toJson(wishGiftItems)
        params["wish"] = wish
        // Tied to viewModelScope, so clearing the view model cancels the request and no result is
        // posted.
        viewModelScope.launch {
            val result = withHttpSucceed {
                NetworkRequestBuilder.url("https://api.host.example/user/wish/gift").method(1).params(params)
                    .requestCoroutine(EmptyResponse::class.java)
            }

            // A null result from withHttpSucceed is treated as failure and reported as code 4.
            if (result != null) {
                ToastUtil.Long(R.string.wish_make_succeed)
                _makeWishLiveData.value = MakeWishResult(0)
            } else {
                _makeWishLiveData.value = MakeWishResult(4)
            }
        }
    }

    fun getWishGiftInfo(anchorId: Long, sourceId: Long): LiveData<WishGiftInfo?> {
        viewModelScope.launch {
            val wishInfo = withHttpSucceed {
                val params = mapOf("t_id" to anchorId.toString(), "t_s" to sourceId.toString())
                NetworkRequestBuilder.url("https://api.host.example/user/wished/gift").params(params).requestCoroutine(
                    WishGiftInfo::class.java
                )
            }
            // A failed request posts null, so observers must handle a null WishGiftInfo.
            _wishInfoLiveData.value = wishInfo
        }

        // The LiveData is returned before the request finishes, and its value arrives later.
        return _wishInfoLiveData
    }
}

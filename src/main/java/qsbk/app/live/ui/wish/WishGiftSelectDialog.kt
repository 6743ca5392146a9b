/*
 * Bottom sheet for picking one gift and a quantity to add to a wish. The caller builds it with of,
 * which packs height, config, the full gift list and the already-wished items into arguments, and
 * the lazy fields read them back. initViews closes the dialog when the config or the gifts are
 * missing; otherwise it fills a paged grid and wires the amount picker. Gift clicks update
 * mSelectedGift, and confirm validates it before handing amount and gift to the listener set
 * through setOnWishGiftSelectListener.
 */
package qsbk.app.live.ui.wish

import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import qsbk.app.core.ext.CommonExt
import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.AppUtils
import qsbk.app.core.utils.ToastUtil
import qsbk.app.core.widget.DotView
import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.adapter.GiftBoxAdapter
import qsbk.app.live.ui.wish.model.GiftDataWrap
import qsbk.app.live.ui.wish.model.WishGiftConfig
import qsbk.app.live.ui.wish.model.WishGiftItem
import qsbk.app.live.ui.wish.widget.WishGiftSelectView
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper

class WishGiftSelectDialog : BaseDialogFragment(), GiftBoxAdapter.OnGiftItemClickListener {

    private val vh by lazy { ViewHelper.of(this) }
    /**
     * Used directly as the window height by getHeightLayout; 0 or a missing value means wrap
     * content.
     */
    private val size by lazy {
        arguments?.getInt("size") ?: 0
    }

    private val mWishGiftConfig by lazy {
        arguments?.getParcelable<Parcelable>("data") as? WishGiftConfig
    }

    private val mAllWishGiftDataList: List<GiftData>? by lazy {
        (arguments?.getSerializable("gift_data") as? GiftDataWrap)?.giftDataList
    }

    /**
     * Gifts already in the wish, used only to reject duplicates.
     */
    private val mSelectWishGiftItemList: ArrayList<WishGiftItem>? by lazy {
        arguments?.getParcelableArrayList<WishGiftItem>("select_item")
    }

    /**
     * 选中的礼物，不是加入愿望的礼物
     */
    private var mSelectedGift: GiftData? = null

    private var mOnWishGiftSelectListener: OnWishGiftSelectListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_wish_add_gift_layout
    }

    override fun getHeightLayout(): Int {
        return if (size > 0) size else WindowManager.LayoutParams.WRAP_CONTENT
    }

    override fun getWidthLayout(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getDimAmount(): Float {
        return 0f
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun initViews(root: View) {
        vh.setOnClickListener(R.id.iv_wish_add_gift_back) {
            dismiss()
        }
        val wishGiftConfig = mWishGiftConfig ?: kotlin.run {
            CommonExt.showToastDebug("没有心愿礼物的配置")
            dismiss()
            return
        }
        val allWishGiftDataList = mAllWishGiftDataList
        // An empty or missing gift list closes the dialog the same way a missing config does.
        if (mWishGiftConfig == null || allWishGiftDataList.isNullOrEmpty()) {
            CommonExt.showToastDebug("没有礼物配置")
            dismiss()
            return
        }

        initRv(allWishGiftDataList)
        // The picker starts at the first configured amount; with no configured amounts it starts
        // at 0, which confirm rejects as an illegal count.
        val amount = if (wishGiftConfig.giftAmounts.isNotEmpty()) wishGiftConfig.giftAmounts[0].toLong() else 0L

        vh.getView<WishGiftSelectView>(R.id.wish_gift_select_view)
            .addAmount(amount, wishGiftConfig.giftAmounts)
            .setOnWishGiftAmountSelectListener(object : WishGiftSelectView.OnWishGiftAmountSelectListener {
                override fun onGiftAmountConfirmSelected(amount: Long) {
                    val selectedGift = mSelectedGift
                    // Checks run in order: a gift is chosen, the amount is above 0, the amount is
                    // at most WISH_GIFT_MAX_COUNT (1000 passes, 1001 fails), and the gift is not
                    // already wished; the first failure shows its toast and keeps the dialog open.
                    if (selectedGift == null) {
                        ToastUtil.Long(R.string.wish_add_gift_illegal)
                        return
                    }
                    if (amount <= 0) {
                        ToastUtil.Long(R.string.wish_add_gift_illegal_count)
                        return
                    }

                    if (amount > WishConfig.WISH_GIFT_MAX_COUNT) {
                        //心愿礼物数量过多
                        ToastUtil.Long(R.string.wish_add_gift_illegal_count_max)
                        return
                    }

                    if (isGiftSelected(selectedGift.id)) {
                        //愿望礼物重复
                        ToastUtil.Long(R.string.wish_add_gift_illegal_duplicate)
                        return
                    }

                   // Only a fully valid choice reaches the listener, and the dialog closes
                   // afterwards even if no listener was set.
                   mOnWishGiftSelectListener?.onGiftSelectedConfirmClick(amount, selectedGift)
                    dismiss()
                }
            })
    }

    private fun initRv(allGiftData: List<GiftData>) {
        val dotView = vh.getView<DotView>(R.id.dot_gifts)
        // A 2 by 4 grid shows eight gifts per page, so 20 gifts fill three pages of dots.
        val layoutManager = GridPagerLayoutManager(2, 4, GridLayoutManager.VERTICAL)
        layoutManager.setOnPageChangeListener(
                WishGiftPageChangeListener(
                        dotView
                )
        )
        val adapter = GiftBoxAdapter(context, allGiftData)
        adapter.setGiftType(7)
        // Preselects the first gift so confirm has a gift without any click; this call goes
        // straight to onGiftItemClick, before the click listener is attached.
        if (allGiftData.isNotEmpty()) {
            adapter.clearGiftCheck(allGiftData[0])
            onGiftItemClick(0, allGiftData[0])
        }
        adapter.setOnGiftItemClickListener(this)

        val rv: RecyclerView = vh.getView(R.id.rv_wish_add_gift)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.setHasFixedSize(true)
        AppUtils.weakenRecyclerViewAnimations(rv)

        // Snapping makes the list stop on whole pages, matching the dot indicator.
        val snapHelper = GridPagerSnapHelper()
        snapHelper.attachToRecyclerView(rv)
    }

    override fun onGiftItemClick(position: Int, gift: GiftData?) {
        mSelectedGift = gift

        // Confirm styling is the active one unless the gift is already wished; a null gift counts
        // as not wished.
        vh.getView<WishGiftSelectView>(R.id.wish_gift_select_view)
            .updateConfirmBg(!isGiftSelected(gift?.id))
    }

    /**
     * 该方法需要注意，选中的礼物，不是加入愿望的礼物
     */
    private fun isGiftSelected(giftId: Long?): Boolean {
        // True only when some existing wish item has the same giftId; a null id or a null list
        // gives false.
        return if (giftId != null) {
            val selected = mSelectWishGiftItemList?.firstOrNull { item ->
                item.giftId == giftId
            }
            selected != null
        } else {
            false
        }
    }

    /**
     * Returns the dialog so creation and listener setup can be chained.
     */
    fun setOnWishGiftSelectListener(listener: OnWishGiftSelectListener?): WishGiftSelectDialog {
        mOnWishGiftSelectListener = listener
        return this
    }

    interface OnWishGiftSelectListener {
        fun onGiftSelectedConfirmClick(amount: Long, giftData: GiftData)
    }

    companion object {
        @JvmStatic
        fun of(
            dialogHeightViewResId: Int,
            wishGiftConfig: WishGiftConfig? = null,
            giftDataWrap: GiftDataWrap,
            selectWishGiftItem: ArrayList<WishGiftItem>
        ): WishGiftSelectDialog {
            // wishGiftConfig may be left null, but then initViews shows a debug toast and
            // dismisses.
            return WishGiftSelectDialog().apply {
                arguments = Bundle().apply {
                    putInt("size", dialogHeightViewResId)
                    putParcelable("data", wishGiftConfig)
                    putSerializable("gift_data", giftDataWrap)
                    putParcelableArrayList("select_item", selectWishGiftItem)
                }
            }
        }
    }
}

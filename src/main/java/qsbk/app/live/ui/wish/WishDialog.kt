/*
 * Shows a bottom dialog with wish gifts, in one of three modes read from its arguments: viewer
 * progress, anchor progress, or anchor wish setup. The progress modes load wish info through
 * WishViewModel and fill the WishGiftView slots in order. The setup mode fills the slots from the
 * previous configs and the gift catalog, then collects every filled slot and submits it through
 * the same view model. Result codes are sent back to the matching slot. The child slots report
 * edits, add-gift taps and assist taps back through OnWishGiftListener, and OnWishDialogListener
 * hears about a successful wish or an assist.
 */
package qsbk.app.live.ui.wish

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.KeyboardUtils
import qsbk.app.core.ext.extVisible
import qsbk.app.core.ext.isTouchPointInView
import qsbk.app.core.ext.showToastDebug
import qsbk.app.core.model.GiftData
import qsbk.app.core.model.User
import qsbk.app.core.utils.ConfigInfoUtil
import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.stat.LiveStat
import qsbk.app.live.ui.wish.model.GiftDataWrap
import qsbk.app.live.ui.wish.model.WishGiftConfig
import qsbk.app.live.ui.wish.model.WishGiftItem
import qsbk.app.live.ui.wish.repository.WishViewModel
import qsbk.app.live.ui.wish.widget.DialogAnchorMakeWishBottomView
import qsbk.app.live.ui.wish.widget.DialogWishRankView
import qsbk.app.live.ui.wish.widget.WishGiftView

class WishDialog : BaseDialogFragment(), WishGiftView.OnWishGiftListener {

    private val vh: ViewHelper by lazy {
        return@lazy ViewHelper.of(this)
    }

    /**
     * Arguments are read lazily, so a missing Bundle gives a null anchor, mode 0 and a null
     * config. Mode 0 matches no branch in switchMode, so the dialog shows no mode-specific
     * content.
     */
    private val mAnchor: User? by lazy {
        arguments?.getSerializable("anchor") as? User
    }

    private val mWishStatus: Int by lazy {
        arguments?.getInt("mode") ?: 0
    }
    private val mWishGiftConfig: WishGiftConfig? by lazy {
        arguments?.getParcelable<WishGiftConfig>("data")
    }

    /**
     * Gift catalog handed to WishGiftSelectDialog. It is filled by initGiftList, and its selected
     * flags are reset before each selection dialog opens.
     */
    private val mAllWishGiftDataList = mutableListOf<GiftData>()
    /**
     * Stays 0 until the posted measurement in initViews runs; showWishGiftSelectDialog falls back
     * to the live height in that case.
     */
    private var mDialogHeight = 0

    /**
     * Only direct WishGiftView children of the container are collected, in layout order, so index
     * i here lines up with index i of the progress list and of lastConfigs.
     */
    private val allWishGiftViews: List<WishGiftView> by lazy {
        vh.getView<ConstraintLayout>(R.id.cl_wish_gift_add_container)!!.let { it ->
            val list = mutableListOf<WishGiftView>()
            it.children.forEach { view ->
                if (view is WishGiftView) {
                    list.add(view)
                }
            }
            list
        }
    }


    companion object {

        // dialog modes passed in the "mode" argument
        private const val MODE_WISH_USER = 1
        private const val MODE_WISH_USER_ANCHOR = 2
        private const val MODE_WISH_ANCHOR = 3

        // result codes of making a wish
        private const val CODE_WISH_ANCHOR_NO_CONFIG = 1
        private const val CODE_WISH_ANCHOR_INVALID_COUNT = 2
        private const val CODE_WISH_ANCHOR_AWARD_EMPTY = 3

        /**
         * A null config, or one that already has a wish, opens the anchor's progress view. Only a
         * config without a wish is stored, along with setup mode, so setup mode always has a
         * config unless the Bundle is altered.
         */
        @JvmStatic
        fun anchor(anchor: User, data: WishGiftConfig?): WishDialog {
            return WishDialog().apply {
                val args = Bundle()
                args.putSerializable("anchor", anchor)
                if (data == null || data.hasWish()) {
                    args.putInt("mode", MODE_WISH_USER_ANCHOR)
                } else {
                    args.putInt("mode", MODE_WISH_ANCHOR)
                    args.putParcelable("data", data)
                }
                arguments = args
            }
        }

        @JvmStatic
        fun userProgress(anchor: User): WishDialog {
            return WishDialog().apply {
                val args = Bundle()
                args.putSerializable("anchor", anchor)
                args.putInt("mode", MODE_WISH_USER)
                arguments = args
            }
        }
    }

    interface OnWishDialogListener {
        /**
         * 立即助愿
         */
        fun onWishGiftAssistClick(giftData: GiftData) {
            // do nothing
        }

        /**
         * 许愿成功
         */
        fun onWishGiftMakeClick(items: List<WishGiftItem>) {
            // do nothing
        }
    }

    private var mOnWishDialogListener: OnWishDialogListener? = null

    /**
     * Returns this so it can be chained after a factory call; calling it with no argument clears
     * the listener.
     */
    fun setOnWishDialogListener(listener: OnWishDialogListener? = null): WishDialog {
        mOnWishDialogListener = listener
        return this
    }


    /**
     * The dialog fills the screen with no dim, so closing on an outside tap is handled by the
     * touch listener on the root container rather than by the window.
     */
    override fun getDimAmount(): Float {
        return 0F
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_wish_layout
    }

    override fun getWidthLayout(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getHeightLayout(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun initViews(root: View?) {
        // Every later path dereferences the anchor with !!, so a missing anchor closes the dialog
        // before any view is set up.
        if (mAnchor == null) {
            showToastDebug("mAnchor为null")
            dismiss()
            return
        }

        // initGiftList and the config callback use mWishGiftConfig!! in setup mode, which this
        // check makes safe.
        if (mWishStatus == MODE_WISH_ANCHOR && mWishGiftConfig == null) {
            showToastDebug("主播添加心愿礼物，wishGiftConfig为null")
            dismiss()
            return
        }

        vh.setImageUri(R.id.iv_wish_box, R.drawable.ic_wish_box)

        allWishGiftViews.forEach {
            it.setOnWishGiftListener(this)
        }

        switchMode(mWishStatus)
        initListeners()

        // Height is 0 before layout, so it is read in a posted runnable after the first layout
        // pass.
        view?.post {
            mDialogHeight = vh.getView<View>(R.id.fl_content_container)!!.height
        }

        // ViewModelProvider returns the same fragment-scoped instance that doMakeWish uses, so
        // this observer receives the result of each makeWishGift call.
        val model = ViewModelProvider(this)[WishViewModel::class.java]
        model.makeWishGiftLiveData.observe(this) { result ->
            hideLoading()
            when (result.code) {
                0 -> {
                    mOnWishDialogListener?.onWishGiftMakeClick(getSelectGiftIdWishViewList())
                    LiveStat.WishGift.statMobileWishMakeClick()
                    dismiss()
                }
                CODE_WISH_ANCHOR_NO_CONFIG -> {
                    // With no config on the server side, the gift picker opens for the first slot
                    // so the anchor can pick a gift.
                    showWishGiftSelectDialog(allWishGiftViews[0])
                }
                CODE_WISH_ANCHOR_INVALID_COUNT -> {
                    // Finds the slot whose gift matches the rejected item and opens its keyboard.
                    // return@observe leaves the whole observer after the first match, so only one
                    // slot is focused.
                    val item = result.item
                    allWishGiftViews.forEach {
                        if (item != null) {
                            if (item.giftId == it.getMakeWishData().giftId) {
                                if (item.isInvalidCount) {
                                    it.showSoftIme()
                                    return@observe
                                }
                            }
                        }
                    }
                }
                CODE_WISH_ANCHOR_AWARD_EMPTY -> {
                    // Same lookup as the invalid-count case, but it opens the award picker on the
                    // slot whose item has a blank award text.
                    val item = result.item
                    allWishGiftViews.forEach {
                        if (item != null) {
                            if (item.giftId == it.getMakeWishData().giftId) {
                                if (item.awardText.isNullOrBlank()) {
                                    it.showAwardOptionPicker(item)
                                    return@observe
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initListeners() {
        val view = vh.getView<View>(R.id.fl_root_container)
        val contentView = vh.getView<View>(R.id.fl_content_container)
        // A touch inside the content hides the keyboard and returns false, so the event is not
        // consumed. A touch outside dismisses the dialog and consumes the event.
        view?.setOnTouchListener { v, event ->
            val x = event?.rawX ?: 0F
            val y = event?.rawY ?: 0F
            if (isTouchPointInView(contentView, x, y)) {
                try {
                    dialog?.window?.let { window ->
                        KeyboardUtils.hideSoftInput(window)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                false
            } else {
                // touch outside the content closes the dialog
                try {
                    dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
        }

        allWishGiftViews.forEach {
            it.setOnWishGiftListener(this)
        }

        vh.getView<DialogAnchorMakeWishBottomView>(R.id.ll_anchor_make_wish_container)!!.let {
            it.setOnMakeWishClickListener {
                doMakeWish()
            }
        }
    }

    /**
     * Loading is shown here and hidden again by the makeWishGiftLiveData observer in initViews.
     */
    private fun doMakeWish() {
        dialog?.window?.let {
            KeyboardUtils.hideSoftInput(it)
        }
        showLoading()
        ViewModelProvider(this)[WishViewModel::class.java].makeWishGift(
            getSelectGiftIdWishViewList()
        )
    }

    /**
     * A slot whose giftId is 0 counts as empty and is dropped. For example, three slots with one
     * empty give a list of two items.
     */
    private fun getSelectGiftIdWishViewList(): ArrayList<WishGiftItem> {
        val giftDataList = ArrayList<WishGiftItem>()
        for (item in allWishGiftViews) {
            val data = item.getMakeWishData()
            if (data.giftId != 0L) {
                giftDataList.add(data)
            }
        }
        return giftDataList
    }

    /**
     * With no selectable gifts in the config, a callback is registered on the config singleton and
     * a forced refresh is requested. The list and the slots are filled only when that refresh
     * succeeds.
     */
    private fun initGiftList() {
        mAllWishGiftDataList.clear()
        val selectData = mWishGiftConfig?.getGiftSelectData()
        if (selectData.isNullOrEmpty()) {
            showLoading()

            ConfigInfoUtil.instance()
                .setUpdateConfigCallback(object : ConfigInfoUtil.UpdateConfigCallback {
                    override fun onSuccess() {
                        hideLoading()
                        mAllWishGiftDataList.clear()
                        mAllWishGiftDataList.addAll(mWishGiftConfig!!.getGiftSelectData())
                        allWishGiftViews.forEach {
                            it.fill(mWishGiftConfig!!)
                        }
                    }

                    override fun onFailed(code: Int) {
                        hideLoading()
                        showToastDebug("请求remix_config_v2配置接口失败 ${code}")
                    }

                })
            ConfigInfoUtil.instance().updateConfigInfo(true)
        } else {
            mAllWishGiftDataList.addAll(selectData)
            allWishGiftViews.forEach {
                it.fill(mWishGiftConfig!!)
            }
        }
    }

    /**
     * The content is made invisible rather than gone, so it keeps its layout space while the
     * progress bar shows.
     */
    private fun showLoading(isHideContent: Boolean = false) {
        vh.setVisible(R.id.pb_wish)
        if (isHideContent) {
            vh.setInvisible(R.id.ll_wish_content)
        }
    }

    /**
     * Always makes the content visible again, whether or not showLoading hid it.
     */
    private fun hideLoading() {
        vh.setGone(R.id.pb_wish)
        vh.setVisible(R.id.ll_wish_content)
    }

    private fun switchMode(mode: Int) {
        when (mode) {
            MODE_WISH_USER, MODE_WISH_USER_ANCHOR -> {
                wishProgressMode(mode == MODE_WISH_USER_ANCHOR)
            }
            MODE_WISH_ANCHOR -> {
                anchorMakeWishMode()
                initGiftList()
            }
        }
    }

    /**
     * A null result leaves the dialog open with nothing filled in, while an empty progress list
     * closes it. Progress entries beyond the number of slots are ignored, and an entry whose gift
     * is not in the config leaves its slot unchanged.
     */
    private fun wishProgressMode(isAnchor: Boolean) {
        vh.setVisible(R.id.ll_wish_content)
        vh.setGone(R.id.ll_anchor_make_wish_container)

        val wishRankView =
            vh.getView<DialogWishRankView>(R.id.ll_anchor_wish_progress_container).extVisible()

        showLoading(true)
        val model = ViewModelProvider(this)[WishViewModel::class.java]
        model.getWishGiftInfo(mAnchor!!.originId, mAnchor!!.origin).observe(this) { wishGiftInfo ->
            hideLoading()

            if (wishGiftInfo == null) {
                return@observe
            }
            val wishProgressList = wishGiftInfo.wishProgressList
            if (wishProgressList.isNullOrEmpty()) {
                dismiss()
                return@observe
            }

            wishRankView?.fill(wishGiftInfo.wishGiftRank)

            wishProgressList.forEachIndexed { index, wishGiftItem ->
                val giftData = ConfigInfoUtil.instance().getGiftDataById(wishGiftItem.giftId)
                if (index < allWishGiftViews.size) {
                    if (giftData != null) {
                        allWishGiftViews[index].wishProgressMode(isAnchor, wishGiftItem, giftData)
                    }
                }
            }
        }

    }

    /**
     * Every slot is reset to empty first, then the first lastConfigs entries fill the slots. For
     * example, two configs and three slots give two filled slots and one empty one. A gift missing
     * from the config leaves its slot empty.
     */
    private fun anchorMakeWishMode() {
        vh.setVisible(R.id.ll_wish_content)
        vh.setVisible(R.id.ll_anchor_make_wish_container)
        vh.setGone(R.id.ll_anchor_wish_progress_container)
        vh.setText(R.id.tv_wish_desc, R.string.wish_make_anchor_desc)

        val wishGiftItemList = mWishGiftConfig?.lastConfigs ?: emptyList<WishGiftItem>()
        allWishGiftViews.forEachIndexed { index, it ->
            val wishGiftView = it.showEmpty()
            if (index < wishGiftItemList.size) {
                val wishGiftItem = wishGiftItemList[index]
                val giftData = ConfigInfoUtil.instance().getGiftDataById(wishGiftItem.giftId)
                if (giftData != null) {
                    wishGiftView.makeWishMode(giftData, wishGiftItem)
                }
            }
        }
    }

    /**
     * 从子View获取更新星币总数
     */
    override fun onWishGiftItemUpdateDiamond(amount: Long) {
        // The amount argument is ignored, and the total is recomputed from all filled slots as
        // price times goal count. For example, price 10 with goal 5 plus price 20 with goal 2
        // gives 90. A gift missing from the config counts as price 0.
        var diamond: Long = 0
        val makeWishBottomView =
            vh.getView<DialogAnchorMakeWishBottomView>(R.id.ll_anchor_make_wish_container)
        getSelectGiftIdWishViewList().forEach {
            val giftData = ConfigInfoUtil.instance().getGiftDataById(it.giftId)
            val price = giftData?.pr?.toInt() ?: 0
            diamond += (price * it.goalCount)
        }

        makeWishBottomView!!.setText(diamond)

        // Submit is enabled only if every filled slot has a goal from 1 to 1000. With no filled
        // slots the loop does not run, so the flag stays true.
        var isCanSubmit = true
        getSelectGiftIdWishViewList().forEach {
            if (it.goalCount <= 0 || it.goalCount > 1000) {
                isCanSubmit = false
            }
        }

        makeWishBottomView.updateSubmitBtn(isCanSubmit)
    }

    override fun onWishGiftItemAddGiftClick(view: WishGiftView) {
        showWishGiftSelectDialog(view)
    }

    private fun showWishGiftSelectDialog(view: WishGiftView) {
        var height = mDialogHeight
        if (height <= 0) {
            height = vh.getView<View>(R.id.fl_content_container)!!.height
        }
        // Clears earlier selection marks so the picker opens with no gift preselected.
        mAllWishGiftDataList.forEach {
            it.selected = false
        }
        WishGiftSelectDialog.of(
            height,
            mWishGiftConfig,
            GiftDataWrap(mAllWishGiftDataList),
            getSelectGiftIdWishViewList()
        )
            .setOnWishGiftSelectListener(object :
                WishGiftSelectDialog.OnWishGiftSelectListener {
                override fun onGiftSelectedConfirmClick(amount: Long, giftData: GiftData) {
                    // The chosen gift and amount fill the slot that opened the picker, and then
                    // the total and the submit state are recomputed.
                    view.makeWishMode(giftData, WishGiftItem.fake(giftData.id, amount))
                    onWishGiftItemUpdateDiamond(amount)
                }
            })
            .show(activity)
    }

    /**
     * Forwards the assisted gift to the listener and closes the dialog.
     */
    override fun onWishGiftItemAssistClick(view: WishGiftView, gift: GiftData) {
        mOnWishDialogListener?.onWishGiftAssistClick(gift)
        dismiss()
    }
}

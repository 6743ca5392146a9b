/*
 * Renders one wish-gift slot as a card in one of three states: an empty placeholder, the anchor's
 * editable wish (makeWishMode) or a read-only progress view (wishProgressMode). The editable state
 * copies gift id, goal count and award text into the shared mAnchorWishGiftItem. The goal EditText
 * watcher and the award picker keep updating that item, and getMakeWishData returns it. showEmpty
 * hides the content and resets that item through clear. Clicks are routed through onClick to the
 * OnWishGiftListener. fill must supply a config before the award picker has any options to show.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.StringUtils
import com.facebook.drawee.view.SimpleDraweeView

import qsbk.app.core.ext.drawCenterText
import qsbk.app.core.ext.extGetActivity
import qsbk.app.core.ext.extVisible
import qsbk.app.core.ext.getDp
import qsbk.app.core.ext.isDebugMode
import qsbk.app.core.ext.showToastDebug
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.ext.toColorSpan
import qsbk.app.core.ext.toLong
import qsbk.app.core.ext.toStr
import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.ConfigInfoUtil
import qsbk.app.core.utils.KeyBoardUtils
import qsbk.app.core.utils.SimpleTextWatcher
import qsbk.app.core.widget.textview.MarqueeTextView
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.ui.wish.model.WishGiftConfig
import qsbk.app.live.ui.wish.model.WishGiftItem

class WishGiftView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private val vh by lazy { ViewHelper.of(this) }

    /**
     * Supplies the picker's reward texts; while it is null the picker shows a debug toast and
     * returns without opening.
     */
    private var config: WishGiftConfig? = null

    /**
     * Holds the most recently built picker, so one that is still showing can be dismissed before a
     * new one replaces it.
     */
    private var mAwardOptionsView: OptionsPickerView<String>? = null

    /**
     * Single mutable draft for the anchor's wish, returned by reference from getMakeWishData, so
     * callers see later edits; showEmpty resets it.
     */
    private val mAnchorWishGiftItem = WishGiftItem()

    /**
     * Gift currently displayed; the assist click is forwarded only while this is non-null, and
     * clear resets it.
     */
    private var curGiftData: GiftData? = null

    private var mOnWishGiftListener: OnWishGiftListener? = null


    init {
        // Inflates with attachToRoot true, so the layout's children become direct children of this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_wish_gift_view, this, true)
        setBackgroundResource(R.drawable.shape_wish_gift_item_bg)
        vh.setOnClickListener(R.id.fl_wish_gift_close, true, this)
        vh.setOnClickListener(R.id.btn_wish_gift_assist, true, this)
        vh.setOnClickListener(R.id.cl_wish_gift_empty_container, true, this)
        (vh.getView(R.id.et_anchor_wish_gift_edit) as EditText)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Runs on every change, including programmatic setText calls in makeWishMode
                    // and clear; null text yields 0. Both the draft goal and the listener receive
                    // the parsed value.
                    val price = s?.toString()?.toLong() ?: 0L
                    mAnchorWishGiftItem.goalCount = price
                    mOnWishGiftListener?.onWishGiftItemUpdateDiamond(price)
                }
            })
        // FrameLayout skips onDraw by default; drawing is enabled only in debug builds.
        if (isDebugMode()) {
            //调试模式下开启绘制
            setWillNotDraw(false)
        }
    }

    /**
     * 初始化
     */
    fun fill(config: WishGiftConfig) {
        this.config = config
    }

    /**
     * A blank text falls back to the default award prompt string. Horizontal padding of 17dp on
     * each side is applied only for the anchor with real text.
     */
    private fun updateAwardText(selectText: String?, isAnchor: Boolean) {
        val tvWishAwardSelected = vh.getView(R.id.tv_wish_award_selected) as MarqueeTextView
        // Stops any running scroll first, so the previous text does not keep scrolling while the
        // new text is set.
        if (!tvWishAwardSelected.isPaused) tvWishAwardSelected.stopScroll()

        tvWishAwardSelected.gravity = Gravity.CENTER
        val paddingWidth: Int = if (!selectText.isNullOrBlank() && isAnchor) 17.getDp() else 0
        tvWishAwardSelected.setPadding(paddingWidth, 0, paddingWidth, 0)
        tvWishAwardSelected.text =
            if (selectText.isNullOrBlank()) resources.getText(R.string.wish_make_anchor_award_change)
                .toString()
            else selectText
        // Posted so the marquee check runs after a layout pass with the new text. When it can
        // scroll, the left padding is dropped and scrolling starts in a second post; otherwise
        // only a relayout is requested.
        tvWishAwardSelected.post {
            if (tvWishAwardSelected.marqueeAble()) {
                tvWishAwardSelected.setPadding(0, 0, paddingWidth, 0)
                tvWishAwardSelected.post {
                    tvWishAwardSelected.startScroll()
                }
            } else {
                tvWishAwardSelected.requestLayout()
            }
        }
    }

    /**
     * Unlike updateAwardText with a blank value, this leaves the text empty instead of showing the
     * default prompt.
     */
    private fun clearAwardText() {
        val tvWishAwardSelected = vh.getView(R.id.tv_wish_award_selected) as MarqueeTextView
        tvWishAwardSelected.text = ""
        tvWishAwardSelected.stopScroll()
    }

    /**
     * 发起心愿模式
     */
    fun makeWishMode(gift: GiftData, item: WishGiftItem) {
        extVisible()
        curGiftData = gift
        vh.setVisible(R.id.fl_wish_gift_content_container)
        vh.setGone(R.id.iv_wish_completed)
        vh.setGone(R.id.cl_wish_gift_empty_container)
        vh.setGone(R.id.btn_wish_gift_assist)
        vh.setVisible(R.id.fl_wish_gift_close)
        vh.setVisible(R.id.et_anchor_wish_gift_edit)
        vh.setGone(R.id.ll_user_wish_gift_progress)
        vh.setVisible(R.id.iv_wish_award_change)
        // The award container gets its click listener only here, so the award picker is reachable
        // only after makeWishMode has run.
        vh.setOnClickListener(R.id.cl_wish_award_container, listener = this)
        updateAwardText(item.awardText, true)
        val etAnchorWishGiftEdit = vh.getView(R.id.et_anchor_wish_gift_edit) as EditText
        // setText fires the text watcher, which writes goalCount and notifies the listener before
        // the explicit copy below. The selection moves the cursor after the last digit.
        etAnchorWishGiftEdit.setText(item.goalCount.toString())
        etAnchorWishGiftEdit.setSelection(etAnchorWishGiftEdit.text.length)
        vh.setText(R.id.tv_wish_item_gift_name, gift.name)
        vh.setImageUri(R.id.iv_wish_gift_icon, gift.ig)
        // Fields are copied instead of keeping the caller's item, so later edits change only the
        // draft.
        mAnchorWishGiftItem.giftId = gift.gd
        mAnchorWishGiftItem.goalCount = item.goalCount
        mAnchorWishGiftItem.awardText = item.awardText
        if (isDebugMode()) {
            invalidate()
        }
    }

    /**
     * 展示进度心愿
     * @param isAnchor 用户还是主播模式
     * @param wishGiftItem 心愿数据item
     * @param gift 礼物信息
     */
    fun wishProgressMode(isAnchor: Boolean, wishGiftItem: WishGiftItem, gift: GiftData) {
        extVisible()
        curGiftData = gift
        vh.setVisible(R.id.fl_wish_gift_content_container)
        vh.setGone(R.id.iv_wish_completed)
        vh.setGone(R.id.cl_wish_gift_empty_container)
        vh.setGone(R.id.et_anchor_wish_gift_edit)
        vh.setVisible(R.id.ll_user_wish_gift_progress)
        vh.setGone(R.id.iv_wish_award_change)

        vh.setText(R.id.tv_wish_item_gift_name, gift.name)
        vh.setImageUri(R.id.iv_wish_gift_icon, gift.ig)

        updateAwardText(wishGiftItem.awardText, false)

        val pbWishProgress = vh.getView(R.id.pb_wish_progress) as ProgressBar
        // The Long counts are narrowed to Int for the bar. For example, a goal of 10 and progress
        // of 3 fills 30% of it.
        pbWishProgress.max = wishGiftItem.goalCount.toInt()
        pbWishProgress.progress = wishGiftItem.progressCount.toInt()
        val tvWishProgressDesc =
            vh.getView(R.id.tv_wish_progress_desc) as TextView
        val progressDesc =
            StringUtils.format(
                R.string.wish_progress_count.toStr(),
                wishGiftItem.progressCount,
                wishGiftItem.goalCount
            )

        // The formatted "progress/goal" text gets the progress number's text coloured yellow.
        tvWishProgressDesc.text = progressDesc.toColorSpan(
            wishGiftItem.progressCount.toString(),
            "#FDDB2E".toColorInt()
        )

        // The completed marker was hidden above, so a reused view shows it only when this item is
        // complete.
        if (wishGiftItem.isCompleted) {
            vh.setVisible(R.id.iv_wish_completed)
        }
        // The assist button is offered only to viewers, never in anchor mode.
        if (isAnchor) {
            vh.setGone(R.id.btn_wish_gift_assist)
        } else {
            vh.setVisible(R.id.btn_wish_gift_assist)
        }
        if (isDebugMode()) {
            invalidate()
        }
    }

    /**
     * 展示空心愿
     */
    fun showEmpty(): WishGiftView {
        // The content is made invisible rather than gone, so the card keeps its size. It returns
        // this for chaining.
        extVisible()
        vh.setInvisible(R.id.fl_wish_gift_content_container)
        vh.setGone(R.id.iv_wish_completed)
        vh.setGone(R.id.fl_wish_gift_close)
        vh.setVisible(R.id.cl_wish_gift_empty_container)
        clear()
        return this
    }

    /**
     * Clearing the edit text fires the watcher again, so the draft goal and the listener are
     * updated from the emptied input.
     */
    private fun clear() {
        curGiftData = null
        mAnchorWishGiftItem.clear()
        (vh.getView(R.id.iv_wish_gift_icon) as SimpleDraweeView).setImageURI("")
        vh.setText(R.id.tv_wish_item_gift_name, "")
        vh.setText(R.id.et_anchor_wish_gift_edit, "")
        clearAwardText()
        if (isDebugMode()) {
            invalidate()
        }
    }

    /**
     * A null view or an unknown id falls through the when without doing anything.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cl_wish_gift_empty_container -> {
                //点击空心愿
                mOnWishGiftListener?.onWishGiftItemAddGiftClick(this)
            }
            R.id.fl_wish_gift_close -> {
                // Resets the card, then explicitly reports 0 so the listener drops this slot's
                // diamond amount.
                showEmpty()
                mOnWishGiftListener?.onWishGiftItemUpdateDiamond(0)
            }
            R.id.cl_wish_award_container -> {
                showAwardOptionPicker(mAnchorWishGiftItem)
            }
            R.id.btn_wish_gift_assist -> {
                //礼物协助
                curGiftData?.let { mOnWishGiftListener?.onWishGiftItemAssistClick(this, it) }
            }
        }
    }

    fun showSoftIme() {
        val etAnchorWishGiftEdit = vh.getView(R.id.et_anchor_wish_gift_edit) as EditText
        KeyBoardUtils.showSoftInput(context, etAnchorWishGiftEdit)
    }

    /**
     * Hides the keyboard first, so the picker is not covered by it.
     */
    fun showAwardOptionPicker(wishItem: WishGiftItem) {
        KeyBoardUtils.hideSoftInput(context)
        // Options come from the last config passed to fill.
        val options1Items = config?.rewardTexts ?: emptyList()

        if (options1Items.isEmpty()) {
            showToastDebug("rwd_text is empty")
            return
        }
        if (mAwardOptionsView != null && mAwardOptionsView!!.isShowing) {
            mAwardOptionsView?.dismissImmediately()
        }
        // The title uses the gift name looked up by id, with an empty name when no gift matches.
        val giftName = ConfigInfoUtil.instance().getGiftDataById(wishItem.giftId)?.name ?: ""
        val title = String.format(R.string.wish_gift_award_title.toStr(), giftName)
        mAwardOptionsView =
            OptionsPickerBuilder(extGetActivity(), OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                val tx = options1Items[options1]
                updateAwardText(tx, true)
                //更新心愿奖励文案
                mAnchorWishGiftItem.awardText = tx
            })
                .setTitleText(title)
                .setDecorView(rootView as? ViewGroup)
                .setContentTextSize(23)
                .setDividerColor("#ABA9A2".toColorInt())
                .setSelectOptions(0, 0)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor("#292929".toColorInt())
                .setSubmitColor("#007AFF".toColorInt())
                .setSubmitText(R.string.setting_confirm.toStr())
                .setCancelColor(Color.WHITE)
                .setCancelText(" ")
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(R.color.black_30_percent_transparent.toColorInt())
                .setOutSideCancelable(true)
                .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 -> })
                .addOnCancelClickListener {
                }.build<String>()
        // A single list gives one picker column.
        mAwardOptionsView?.setPicker(options1Items)
        mAwardOptionsView?.show()
    }

    /**
     * 这个数据只有发起心愿才能拿到
     */
    fun getMakeWishData(): WishGiftItem = mAnchorWishGiftItem

    /**
     * The default null lets callers detach the listener. The view is returned for chaining.
     */
    fun setOnWishGiftListener(listener: OnWishGiftListener? = null): WishGiftView {
        this.mOnWishGiftListener = listener
        return this
    }

    /**
     * Implemented by the screen hosting the slots. The diamond callback fires on every goal edit
     * and with 0 when a slot is closed.
     */
    interface OnWishGiftListener {
        /**
         * item gift 点击
         */
        fun onWishGiftItemAddGiftClick(view: WishGiftView)

        /**
         * 协助点击
         */
        fun onWishGiftItemAssistClick(view: WishGiftView, gift: GiftData)

        /**
         * 输入变化
         */
        fun onWishGiftItemUpdateDiamond(price: Long)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * Only in debug mode, and only while a gift is shown, draws that gift's id as centred text
     * with dp-scaled offset and size.
     */
    private fun drawGift(canvas: Canvas?) {
        if (!isDebugMode()) return
        val id = curGiftData?.id
        if (id != null) {
            canvas?.drawCenterText(
                id.toString(), true, 0f, (-8f).getDp(), 6f.getDp()
            )
        }
    }

    companion object {
        const val TAG = "wish"
    }
}

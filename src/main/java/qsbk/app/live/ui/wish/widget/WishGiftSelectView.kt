/*
 * Shows a row of preset gift-coin amounts followed by a numeric input and enables the confirm
 * button only for an amount from 1 to 1000. Selection lives in each child's selected flag:
 * addAmount rebuilds the row with one item selected, and tapping a preset or touching the input
 * calls changeSelectGiftAmount, which selects only that child, restyles every TextView and
 * rechecks validity. The confirm click reports getAmount, which parses the text of the selected
 * child. EditText is a TextView, so the input takes part in the same selection, styling and
 * parsing as the presets.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEach
import androidx.core.view.forEachIndexed

import qsbk.app.core.ext.dp
import qsbk.app.core.ext.simpleShape
import qsbk.app.core.ext.textCursor
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.ext.toLong
import qsbk.app.core.utils.SimpleTextWatcher
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R

/**
 * 许愿选择礼物金币数量
 */
class WishGiftSelectView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Lazily bound helper for finding children and setting listeners on this layout.
     */
    private val vh by lazy { ViewHelper.of(this@WishGiftSelectView) }

    private var mOnWishGiftAmountSelectListener: OnWishGiftAmountSelectListener? = null

    init {
        // Inflated layout is attached directly to this view.
        LayoutInflater.from(context).inflate(R.layout.view_wish_select_gift_amount_layout, this, true)
        vh.setOnClickListener(R.id.btn_wish_gift_select_confirm, listener = this)
    }


    /**
     * Clears the row, then adds a weighted TextView plus a 1dp divider for each amount and an 88dp
     * EditText at the end. When selectedAmount matches no preset (the default 0 usually matches
     * none), the input starts selected. Duplicate matching amounts are all selected, which is
     * harmless since they parse to the same value.
     */
    fun addAmount(selectedAmount: Long = 0, amounts: List<Long>): WishGiftSelectView {
        val container = vh.getView<LinearLayout>(R.id.ll_wish_gift_select_container)
        container.removeAllViews()
        // 首先添加固定数字
        var isSelect = false
        amounts.forEachIndexed { index, it ->
            val giftAmountTv = TextView(context).apply {
                text = it.toString()
                textSize = 14f
                gravity = Gravity.CENTER
                // The "gift_amount_select" prefix is what onClick matches to route taps here; the
                // index suffix keeps tags distinct.
                tag = "gift_amount_select_$index"
                setTextColor(toColorInt(R.color.transparent_50_percent_white))
                if (selectedAmount == it) {
                    // 与传入的金额一致时选中
                    isSelected = true
                    isSelect = true
                    // The first preset gets a different corner-radius array than the others, which
                    // use no rounding.
                    background = if (index == 0) {
                        simpleShape(toColorInt("#FF258F"), floatArrayOf(4f, 4f, 0f, 0f, 0f, 0f, 4f, 4f))
                    } else {
                        simpleShape(toColorInt("#FF258F"), 0f.dp)
                    }
                    setTextColor(toColorInt(R.color.white))
                }
                setOnClickListener(this@WishGiftSelectView)
            }
            container.addView(giftAmountTv, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).also { params -> params.weight = 1f })

            // A divider follows every preset, including the last one before the input.
            val lineView = View(context).apply {
                setBackgroundColor(toColorInt(R.color.transparent_10_percent_white))
            }
            container.addView(lineView, LinearLayout.LayoutParams(1.dp, ViewGroup.LayoutParams.MATCH_PARENT).also { params ->
                params.topMargin = 11.dp
                params.bottomMargin = 11.dp
            })
        }

        // 输入其他金币数量
        val amountEt = EditText(context).apply {
            textSize = 14f
            gravity = Gravity.CENTER
            tag = "gift_amount_select_et"
            inputType = InputType.TYPE_CLASS_NUMBER
            setHintTextColor(toColorInt(R.color.transparent_50_percent_white))
            setTextColor(toColorInt(R.color.white))
            setHint(R.string.wish_add_gift_amount_other)
            textCursor(R.drawable.shape_text_cursor_white)
            // Touch, not click, selects the input; returning false lets the EditText still take
            // focus and show the keyboard. This runs on each touch event, e.g. both down and up.
            setOnTouchListener { v, _ ->
                changeSelectGiftAmount(v)
                false
            }
        }

        val alethiologyParams = LinearLayout.LayoutParams(88.dp, ViewGroup.LayoutParams.MATCH_PARENT).also {
            it.gravity = Gravity.CENTER_VERTICAL
        }
        var background: Drawable? = null
        // The input is highlighted only when no preset was preselected.
        if (!isSelect) {
            amountEt.isSelected = true
            background = simpleShape(toColorInt("#FF258F"), 4f.dp)
        } else {
            amountEt.isSelected = false
        }
        amountEt.background = background
        amountEt.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Null text counts as 0; e.g. typing 1500 disables confirm while 800 enables it.
                val amount = s?.toString()?.toLong() ?: 0L
                updateConfirmBg(amount > 0 && amount <= 1000)
            }
        })
        container.addView(amountEt, alethiologyParams)

        return this
    }

    /**
     * 改变选中的金额大小
     */
    private fun changeSelectGiftAmount(v: View?) {
        val container = vh.getView<LinearLayout>(R.id.ll_wish_gift_select_container)
        // Children include dividers, which the TextView check skips, but the index still counts
        // them: the first preset is index 0 and the second is index 2, so index 0 still identifies
        // the first preset.
        container.forEachIndexed { index, view ->
            if (view is TextView) {
                if (view == v) {
                    view.isSelected = true
                    view.setTextColor(toColorInt(R.color.white))
                    view.background = when {
                        // Checked before the index case because the EditText is also a TextView;
                        // the input gets a transparent background with its own corner array.
                        v is EditText -> {
                            simpleShape(toColorInt(R.color.transparent), floatArrayOf(0f, 0f, 4f, 4f, 4f, 4f, 0f, 0f))
                        }
                        index == 0 -> {
                            simpleShape(toColorInt("#FF258F"), floatArrayOf(4f, 4f, 0f, 0f, 0f, 0f, 4f, 4f))
                        }
                        else -> {
                            simpleShape(toColorInt("#FF258F"), 0f.dp)
                        }
                    }
                } else {
                    // Every other TextView is deselected, so at most one child stays selected.
                    view.isSelected = false
                    view.setTextColor(toColorInt(R.color.transparent_50_percent_white))
                    view.background = null
                }
            }
        }

        // Rechecks validity after the selection moves, e.g. selecting preset 500 enables confirm.
        val amount = getAmount()
        updateConfirmBg(amount > 0 && amount <= 1000)
    }


    /**
     * Sets clickability as well as color, so a disabled confirm button ignores taps.
     */
    fun updateConfirmBg(isClickable: Boolean) {
        if (isClickable) {
            vh.setBackground(R.id.btn_wish_gift_select_confirm, simpleShape(toColorInt("#FF258F"), 4f.dp))
        } else {
            vh.setBackground(R.id.btn_wish_gift_select_confirm, simpleShape(toColorInt(R.color.transparent_50_percent_white), 4f.dp))
        }
        vh.getView<View>(R.id.btn_wish_gift_select_confirm).isClickable = isClickable
    }

    /**
     * Returns 0 when nothing is selected, otherwise the parsed text of the last selected TextView,
     * including the input.
     */
    private fun getAmount(): Long {
        val container = vh.getView<LinearLayout>(R.id.ll_wish_gift_select_container)
        var amount = 0L
        container.forEach { view ->
            if (view is TextView) {
                if (view.isSelected) {
                    amount = view.text.toString().toLong()
                }
            }
        }
        return amount
    }

    override fun onClick(v: View?) {
        // Reports the current selection, read at click time.
        if (v?.id == R.id.btn_wish_gift_select_confirm) {
            mOnWishGiftAmountSelectListener?.onGiftAmountConfirmSelected(getAmount())
        } else if ((v?.tag as? String)?.contains("gift_amount_select") == true) {
            changeSelectGiftAmount(v)
        }
    }

    fun setOnWishGiftAmountSelectListener(listener: OnWishGiftAmountSelectListener?) {
        mOnWishGiftAmountSelectListener = listener
    }

    /**
     * Implemented by the host to receive the confirmed coin amount.
     */
    interface OnWishGiftAmountSelectListener {
        fun onGiftAmountConfirmSelected(amount: Long)
    }
}

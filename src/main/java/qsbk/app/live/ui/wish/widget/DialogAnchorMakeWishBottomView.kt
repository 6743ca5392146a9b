/*
 * Bottom bar of the anchor's make-wish dialog. It inflates its own layout as a vertical
 * LinearLayout and shows an award line with the diamond amount in orange. Its make-wish button
 * gets its click handler and its enabled look from the caller. Both setters return the view so
 * calls can be chained.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.ext.toColorSpan
import qsbk.app.core.ext.toStr
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R

class DialogAnchorMakeWishBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyleAttr
) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_anchor_make_wish, this, true)
        orientation = VERTICAL
    }

    private val vh by lazy { ViewHelper.of(this) }

    /**
     * Formats the award string with the diamond count, then passes the number's own text (for 500,
     * the string "500") and an orange color to toColorSpan to highlight it.
     */
    fun setText(diamond: Long): DialogAnchorMakeWishBottomView {
        (vh.getView(R.id.tv_wish_make_title) as TextView).text =
            StringUtils.format(R.string.wish_make_anchor_award_value.toStr(), diamond).toColorSpan(
                diamond.toString(),
                "#FF9503".toColorInt()
            )
        return this
    }

    fun setOnMakeWishClickListener(block: () -> Unit): DialogAnchorMakeWishBottomView {
        vh.setOnClickListener(R.id.btn_anchor_make_wish) { block() }
        return this
    }

    /**
     * Changes clickability and background together, so a button that can't be clicked also looks
     * disabled; the click listener itself is left attached.
     */
    fun updateSubmitBtn(isClick: Boolean) {
        val view: View = vh.getView(R.id.btn_anchor_make_wish)
        view.isClickable = isClick
        if (isClick) {
            view.setBackgroundResource(R.drawable.shape_wish_make_btn_bg)
        } else {
            view.setBackgroundResource(R.drawable.shape_wish_make_btn_disable_bg)
        }
    }
}

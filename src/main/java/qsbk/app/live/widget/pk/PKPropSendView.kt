/*
 * Shows one PK prop as an icon with a count badge, inflated from a layout whose image and badge
 * children are looked up once. The giftId overload reads the owned count from ConfigInfoUtil,
 * chooses a coloured or gray drawable from that count and passes both to bind(res, badge).
 */
package qsbk.app.live.widget.pk

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import qsbk.app.core.utils.ConfigInfoUtil
import qsbk.app.live.R

class PKPropSendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pk_prop, this, true)
    }

    var imageView: ImageView? = null
    var badgeView: TextView? = null

    /**
     * Runs after the inflating init block above, so the children exist when looked up; swapping
     * the two blocks would leave both fields null.
     */
    init {
        imageView = findViewById(R.id.image)
        badgeView = findViewById(R.id.badge)
    }

    fun bind(res: Int, badge: Int) {
        imageView?.setImageResource(res)
        badgeView?.text = "$badge"
        // The text is set even for zero, but the badge is only shown for counts above zero.
        if (badge > 0) badgeView?.visibility = View.VISIBLE else badgeView?.visibility = View.GONE
    }

    fun bind(giftId: Long) {
        val propNum = ConfigInfoUtil.instance().getGiftCountById(giftId)
        // For example, giftId 214 with a count of 0 gives the gray healing salve, while any id
        // other than 300, 214 or 213 gives resource 0.
        val res = when (giftId) {
            300L -> if (propNum > 0) R.drawable.ic_pk_erase else R.drawable.ic_pk_erase_gray
            214L -> if (propNum > 0) R.drawable.ic_pk_healing_salve else R.drawable.ic_pk_healing_salve_gray
            213L -> if (propNum > 0) R.drawable.ic_pk_frog else R.drawable.ic_pk_frog_gray
            else -> 0
        }
        bind(res, propNum)
    }
}

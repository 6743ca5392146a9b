/*
 * Shows a wish's top gift givers as avatar views that already sit inside a ConstraintLayout from
 * the inflated layout. fill switches between an empty-state text and that container. Each list
 * entry maps by position to one child, which is made visible and given its rank look and count.
 * Clicking the child opens the giver's user detail page through ARouter.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.core.ext.extVisible
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.model.GiftRankData

class DialogWishRankView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val vh: ViewHelper by lazy { ViewHelper.of(this) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_anchor_wish_progress, this, true)
        orientation = VERTICAL
    }

    /**
     * For null or empty input the container is made invisible rather than gone, so it keeps its
     * layout space while the empty text shows.
     */
    fun fill(wishGiftRanks: List<GiftRankData>? = null) {
        if (wishGiftRanks.isNullOrEmpty()) {
            vh.setVisible(R.id.tv_wish_rank_empty)
            vh.setInvisible(R.id.cl_wish_rank_container)
            return
        }
        vh.setGone(R.id.tv_wish_rank_empty)
        vh.setVisible(R.id.cl_wish_rank_container)
        val rankContainer = vh.getView(R.id.cl_wish_rank_container) as ConstraintLayout
        // Children past the list length are hidden, so avatars left over from an earlier, longer
        // fill don't stay on screen; for example, two ranks with three children hides the third.
        for (i in wishGiftRanks.size until rankContainer.childCount) {
            (rankContainer.getChildAt(i) as? WishAvatarRankView)?.visibility = View.INVISIBLE
        }
        // Entries beyond the child count are dropped, so no more givers are shown than the layout
        // has avatar slots for.
        wishGiftRanks.forEachIndexed { index, data ->
            if (index < (vh.getView(R.id.cl_wish_rank_container) as ConstraintLayout).childCount) {
                ((vh.getView(R.id.cl_wish_rank_container) as ConstraintLayout).getChildAt(index) as? WishAvatarRankView)
                    ?.extVisible()
                    ?.fill(index, data.avatarUrl)
                    ?.setCount(data.c)?.setOnClickListener {
                        // When nj is 1 the click does nothing; any other value opens the detail
                        // page for uid.
                        if (data.nj != 1) {
                            ARouter.getInstance().build("/user/detail")
                                .withLong("userId", data.uid)
                                .navigation(this@DialogWishRankView.context)
                        }
                    }
            }
        }
    }

}

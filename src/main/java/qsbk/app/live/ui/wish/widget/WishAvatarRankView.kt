/*
 * One avatar in the wish rank row. fill picks the ring color and crown image from the rank
 * position, and setCount writes the giver's count. Both return the view so DialogWishRankView can
 * chain them.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.GenericDraweeView
import qsbk.app.core.ext.load
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R

class WishAvatarRankView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val vh by lazy { ViewHelper.of(this) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_rank_avatar, this, true)

    }

    /**
     * Only positions 0 to 2 are styled; any other index leaves the avatar and crown unchanged,
     * although the Uri is still parsed. A null URL is parsed as an empty string.
     */
    fun fill(index: Int, avatarUrl: String?): WishAvatarRankView {
        val uri = Uri.parse(avatarUrl.orEmpty())
        when (index) {
            0 -> loadRank(uri, "#FCC725".toColorInt(), R.drawable.iv_wish_rank1)
            1 -> loadRank(uri, "#D4D4D4".toColorInt(), R.drawable.iv_wish_rank2)
            2 -> loadRank(uri, "#D2C9AF".toColorInt(), R.drawable.iv_wish_rank3)
        }
        return this
    }

    /**
     * Loads the avatar with the default avatar drawable as placeholder and the rank color passed
     * to load, then sets the crown image for that rank.
     */
    private fun loadRank(uri: Uri, toColorInt: Int, rank: Int) {
        (vh.getView(R.id.tv_wish_rank_avatar) as GenericDraweeView)
            .load(
                uri,
                R.drawable.live_avatar_default,
                true,
                toColorInt
            )
        vh.setImageResource(R.id.iv_wish_rank_crown, rank)
    }

    /**
     * Shows the raw count with no formatting, so 12000 is displayed as "12000".
     */
    fun setCount(count: Long): WishAvatarRankView {
        vh.setText(R.id.tv_wish_rank_count, count.toString())
        return this
    }


}

/*
 * Creates MiningGameTabItemView cells of a fixed 65×44 dp size for MineInfoWrapper items in a
 * multitype list, and binds each cell's selected state, progress and area title.
 */
package qsbk.app.live.widget.game.mining

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ViewDelegate
import qsbk.app.core.ext.dp

open class MiningGameTabItemViewDelegate :
    ViewDelegate<MineInfoWrapper, MiningGameTabItemView>() {
    override fun onCreateView(context: Context): MiningGameTabItemView {
        val itemView = MiningGameTabItemView(context)
        itemView.layoutParams = RecyclerView.LayoutParams(
            65.dp,
            44.dp
        )
        return itemView
    }

    override fun onBindView(
        view: MiningGameTabItemView,
        item: MineInfoWrapper
    ) {
        // The view's selected state follows the wrapper's isSelect flag.
        view.isSelected = item.isSelect
        view.bind(item.target)
    }

    override fun onBindView(
        holder: Holder<MiningGameTabItemView>,
        view: MiningGameTabItemView,
        item: MineInfoWrapper
    ) {
        super.onBindView(holder, view, item)
        // The tab is labelled by its one-based adapter position, so position 0 shows "1区" and
        // position 2 shows "3区".
        view.titleView?.text = "${holder.adapterPosition + 1}区"
    }
}

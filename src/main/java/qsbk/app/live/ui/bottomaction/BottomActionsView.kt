/*
 * Presents a titled panel holding a four-column grid of ActionItemView cells, each bound to one
 * PushBottomAction. The adapter is built over dataList itself, so bind refills that list in place
 * and then refreshes the grid through extNotify. title and bind return the view so calls can be
 * chained.
 */
package qsbk.app.live.ui.bottomaction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import qsbk.app.core.adapter.BaseRecyclerViewAdapter
import qsbk.app.core.ext.extNotify
import qsbk.app.live.R
import qsbk.app.live.model.PushBottomAction

class BottomActionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    var titleView: TextView? = null
    var recyclerView: RecyclerView? = null
    /**
     * The adapter holds this exact list instance. Assigning a new list here would leave the
     * adapter showing the old one.
     */
    var dataList = arrayListOf<PushBottomAction>()
    private var currentAdapter: BaseRecyclerViewAdapter<PushBottomAction> =
        object : BaseRecyclerViewAdapter<PushBottomAction>(
            context,
            dataList
        ) {
        override fun getLayoutId(viewType: Int): Int = R.layout.item_bottom_actions

        override fun updateData(
            viewType: Int,
            viewHolder: ViewHolder?,
            position: Int,
            entity: PushBottomAction?
        ) {
            // Each row layout must contain an ActionItemView with id item. bind moves its observer
            // to the new entity.
            viewHolder?.getView<ActionItemView?>(R.id.item)?.apply {
                bind(entity)
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_push_decorate, this, true)
        titleView = findViewById(R.id.title)
        recyclerView = findViewById(R.id.rv_content)
        // Four columns, so for example six actions fill one full row and a second row of two.
        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        recyclerView?.adapter = currentAdapter

        titleView?.let {
            // This default text stays until title() replaces it.
            it.text = "装饰美化"
        }

        // 消费点击，不向下层传递
        setOnClickListener { }
    }

    fun title(charSequence: CharSequence): BottomActionsView {
        titleView?.text = charSequence
        return this
    }

    fun bind(list: List<PushBottomAction>): BottomActionsView {
        // clear and addAll keep the list shared with the adapter, unlike assigning a new list.
        dataList.clear()
        dataList.addAll(list)
        recyclerView?.extNotify()
        return this
    }
}

/*
 * Runs adapter updates only when the RecyclerView is not computing layout. While it is, the work
 * is re-posted to the view's message queue until layout ends. RecyclerView.extNotify sends either
 * a DiffUtil-based update or a full data-set-changed notification through this deferral. The
 * adapter-level extNotify computes the diff on the calling thread and dispatches it right away.
 */
package qsbk.app.core.ext

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 正在计算布局时延后重试，直到布局计算结束且仍附着在窗口上才执行 [task]
 */
fun RecyclerView.extRunAfterLayoutCompute(task: (recyclerView: RecyclerView) -> Unit) {
    // Any exception thrown by the task while it runs is printed and swallowed, including on
    // retries, because each retry re-enters this try.
    try {
        if (!this.isComputingLayout) {
            // When the view is detached, the task is dropped without any retry.
            if (isAttachedToWindow) {
                task.invoke(this)
            }
        } else {
            this.post {
                // Each retry checks again. If the adapter has been removed or the view detached,
                // the chain stops and the task never runs.
                if (this.adapter != null && isAttachedToWindow) {
                    extRunAfterLayoutCompute(task)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 用 DiffUtil 比较 [oldList] 和 [newList] 并分发更新，[compare] 判断两项是否为同一项
 */
fun <T> RecyclerView.Adapter<*>.extNotify(oldList: List<T>, newList: List<T>, compare: (oldItem: T, newItem: T) -> Boolean) {
    val result: DiffUtil.DiffResult =
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return compare(oldList[oldItemPosition], newList[newItemPosition])
            }

            // Items matched by compare but not equal by equals are dispatched as changes.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == newList[newItemPosition]
            }
        })
    // Dispatch uses positions in the two lists, so the adapter's data should already match newList
    // at this point.
    result.dispatchUpdatesTo(this)
}

fun <T> RecyclerView.extNotify(oldList: List<T>, newList: List<T>, compare: (oldItem: T, newItem: T) -> Boolean) {
    extRunAfterLayoutCompute {
        it.adapter?.extNotify(oldList, newList, compare)
    }
}

fun RecyclerView.extNotify() {
    extRunAfterLayoutCompute {
        // Refreshes everything with no diff, which suits cases where the old and new lists are not
        // at hand.
        it.adapter?.notifyDataSetChanged()
    }
}

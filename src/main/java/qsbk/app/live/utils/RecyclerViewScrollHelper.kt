package qsbk.app.live.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls a chosen adapter position to the top of the list; the scroll listener is registered on
 * construction.
 */
class RecyclerViewScrollHelper constructor(val rv: RecyclerView) {

    private var isScrolling = false
    private var targetPosition = 0

    init {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // After a far scroll every onScrolled is checked until the target is laid out;
                // then the flag is cleared.
                if (isScrolling) {
                    // once the target is visible, scroll it to the top of the list.
                    val unscrolledDy = targetPosition - findFirstVisibleItemPosition()
                    // The target's child index is its offset from the first visible item, e.g.
                    // target 20 with 15 first gives child 5; if it isn't laid out yet, the next
                    // onScrolled checks again.
                    if (unscrolledDy >= 0 && unscrolledDy < recyclerView.childCount) {
                        isScrolling = false
                        val top = recyclerView.getChildAt(unscrolledDy).top
                        recyclerView.smoothScrollBy(0, top)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // A drag takes over from a far scroll that hasn't reached its target.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = false
                }
            }
        })
    }

    fun scrollToPosition(position: Int) {
        targetPosition = position
        val firstVisibleItem = findFirstVisibleItemPosition()
        val lastVisibleItem = findLastVisibleItemPosition()
        if (position <= firstVisibleItem) {
            // If the target is at or above the first visible item, smooth scroll to it directly.
            rv.smoothScrollToPosition(position)
        } else if (position <= lastVisibleItem) {
            // If the target is visible, scroll it to the top.
            val top = rv.getChildAt(position - firstVisibleItem).top
            rv.smoothScrollBy(0, top)
        } else {
            // If the target is below the visible items, smooth scroll towards it; onScrolled then moves it to the top.
            rv.smoothScrollToPosition(position)
            isScrolling = true
        }
    }

    /**
     * Layout managers that are not a LinearLayoutManager yield 0; an empty list yields
     * RecyclerView.NO_POSITION (-1).
     */
    private fun findFirstVisibleItemPosition(): Int {
        return when (val lm = rv.layoutManager) {
            is LinearLayoutManager -> {
                return lm.findFirstVisibleItemPosition()
            }
            is GridLayoutManager -> {
                return lm.findFirstVisibleItemPosition()
            }
            else -> 0
        }
    }

    private fun findLastVisibleItemPosition(): Int {
        return when (val lm = rv.layoutManager) {
            is LinearLayoutManager -> {
                return lm.findLastVisibleItemPosition()
            }
            is GridLayoutManager -> {
                return lm.findLastVisibleItemPosition()
            }
            else -> 0
        }
    }
}

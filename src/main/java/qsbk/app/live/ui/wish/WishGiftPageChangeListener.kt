/*
 * Mirrors a grid pager's page count and current page onto a dot indicator, posting each update to
 * the view's queue instead of changing it inside the callback.
 */
package qsbk.app.live.ui.wish

import qsbk.app.core.widget.DotView
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager

class WishGiftPageChangeListener(private val dotView: DotView) : GridPagerLayoutManager.OnPageChangeListener {

    override fun onPageSizeChanged(pageSize: Int) {
        dotView.post {
            dotView.setDotCount(pageSize)
        }
    }

    override fun onPageSelect(pageIndex: Int) {
        dotView.post {
            dotView.setSelectedDot(pageIndex)
        }
    }
}

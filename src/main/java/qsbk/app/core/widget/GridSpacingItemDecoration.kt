/*
 * Adds spacing around grid items in a RecyclerView. It skips the first headerNum adapter positions
 * and gives them zero offsets. Each cell's left and right insets are split by column so every gap
 * between columns adds up to columnSpacing. It mirrors the column index for right-to-left layouts.
 */
package qsbk.app.core.widget

import android.graphics.Rect
import android.view.View
import androidx.core.text.TextUtilsCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

class GridSpacingItemDecoration : RecyclerView.ItemDecoration {
    private val columnSpacing: Int
    private val rowSpacing: Int
    private val spanCount: Int
    private val includeEdge: Boolean
    private val headerNum: Int
    private val includeTopEdge: Boolean
    /**
     * Set from the default locale when the object is built; callers may overwrite it to force a
     * direction.
     */
    var isRtl: Boolean

    constructor(spanCount: Int, spacing: Int, includeEdge: Boolean, headerNum: Int) : this(spanCount, spacing, includeEdge, true, headerNum)

    constructor(spanCount: Int, spacing: Int, includeEdge: Boolean, includeTopEdge: Boolean, headerNum: Int) : this(spanCount, spacing, spacing, includeEdge, includeTopEdge, headerNum)

    constructor(spanCount: Int, columnSpacing: Int, rowSpacing: Int, includeEdge: Boolean, includeTopEdge: Boolean, headerNum: Int) {
        isRtl =
            TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        this.spanCount = spanCount
        this.columnSpacing = columnSpacing
        this.rowSpacing = rowSpacing
        this.includeEdge = includeEdge
        this.includeTopEdge = includeTopEdge
        this.headerNum = headerNum
    }

    /**
     * Example: spanCount 3 and spacing 30 with includeEdge. Columns 0, 1 and 2 get left/right of
     * 30/10, 20/20 and 10/30, so the outer edges are 30 and the inner gaps 10+20=30. Without
     * includeEdge they get 0/20, 10/10 and 20/0.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view with no adapter position (-1) also ends up negative here and gets zero offsets.
        val position = parent.getChildAdapterPosition(view) - headerNum
        if (position >= 0) {
            // In RTL, position 0 takes the rightmost column index, so the edge insets land on the
            // correct physical side.
            val column = if (isRtl) spanCount - 1 - position % spanCount else position % spanCount
            if (includeEdge) {
                outRect.left =
                    columnSpacing - column * columnSpacing / spanCount
                outRect.right =
                    (column + 1) * columnSpacing / spanCount
                // The top of the first row is padded only when both edge flags are set. Every row
                // gets a bottom gap, so rows are separated by bottom insets.
                if (position < spanCount && includeTopEdge) {
                    outRect.top = rowSpacing
                }
                outRect.bottom = rowSpacing
            } else {
                outRect.left =
                    column * columnSpacing / spanCount
                outRect.right =
                    columnSpacing - (column + 1) * columnSpacing / spanCount
                // Without edges, rows after the first are separated by top insets, and the first
                // row touches the top.
                if (position >= spanCount) {
                    outRect.top = rowSpacing
                }
            }
        } else {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        }
    }
}

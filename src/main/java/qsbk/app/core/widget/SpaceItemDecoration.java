/*
 * Adds spacing around the cells of a GridLayoutManager list and does nothing under any other
 * layout manager or without an adapter. Cells whose span size is not 1 get no space. Other cells
 * get side space according to their column, top space always, and bottom space only in the last
 * row.
 */
package qsbk.app.core.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.utils.WindowUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A pixel value computed once, when the class loads, from 8dp.
     */
    private static final int DEFAULT_SPACE = WindowUtils.dp2Px(8);

    private final int mSpace;
    private final boolean mIncludeEdge;

    public SpaceItemDecoration() {
        this(DEFAULT_SPACE);
    }

    /**
     * The space is in pixels, and by default the outer edges are included.
     */
    public SpaceItemDecoration(int space) {
        this(space, true);
    }

    public SpaceItemDecoration(boolean includeEdge) {
        this(DEFAULT_SPACE, includeEdge);
    }

    public SpaceItemDecoration(int space, boolean includeEdge) {
        this.mSpace = space;
        this.mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        GridLayoutManager layoutManager = null;
        RecyclerView.LayoutManager layoutManager1 = parent.getLayoutManager();
        if (layoutManager1 instanceof GridLayoutManager) {
            layoutManager = (GridLayoutManager) parent.getLayoutManager();
        }
        if (layoutManager == null) {
            return;
        }
        int itemPosition = parent.getChildAdapterPosition(view);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        // Any span size other than 1 counts as full width, including a cell that spans 2 of 3
        // columns.
        boolean isFullSpan = spanSizeLookup.getSpanSize(itemPosition) != 1;
        if (isFullSpan) {
            outRect.set(0, 0, 0, 0);
        } else {
            int itemCount = adapter.getItemCount();
            if (itemCount == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                // 总列数
                final int spanCount = layoutManager.getSpanCount();
                // 当前item位于第几列
                final int spanIndex = spanSizeLookup.getSpanIndex(itemPosition, spanCount);
                int left = 0;
                int top = 0;
                int right = 0;
                int bottom = 0;
                if (mIncludeEdge) {
                    // With space 16 and 3 columns, the columns get left/right values of 16/8, 8/8
                    // and 8/16, so the gaps between columns match the outer margins.
                    left = spanIndex == 0 ? mSpace : mSpace / 2;
                    right = spanIndex == spanCount - 1 ? mSpace : mSpace / 2;
                } else {
                    // A single column gets no side space. With several columns, each column gets a
                    // half on every inner side and nothing on the outer edges.
                    if (spanCount > 1) {
                        left = spanIndex == 0 ? 0 : mSpace / 2;
                        right = spanIndex == spanCount - 1 ? 0 : mSpace / 2;
                    }
                }
                top = mSpace;
                // True only for cells in the last row. For example, with 3 columns and 10 items,
                // item 9 at column 0 gives 12 >= 10 and gets bottom space, while item 8 at column
                // 2 gives 9 < 10 and does not.
                if (itemPosition + spanCount - spanIndex >= itemCount) {
                    bottom = mSpace;
                }
                outRect.set(left, top, right, bottom);
            }
        }
    }
}

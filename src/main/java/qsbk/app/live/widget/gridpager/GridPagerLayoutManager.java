/*
 * Lays items out as a paged grid in which each cell is one column's width and one row's height of
 * the view. After each layout, and each time scrolling becomes idle, it reports the page count and
 * the current page to the listener, but only when they change.
 */
package qsbk.app.live.widget.gridpager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid laid out in pages side by side: rows x columns cells a page, each cell a column's width
 * and a row's height of the view; tells the listener the page count and the page shown.
 */
public class GridPagerLayoutManager extends GridLayoutManager {
    private final int mRows;
    private final int mColumns;
    private OnPageChangeListener mListener;
    private int mPageSize = -1;
    private int mPageIndex = -1;

    public interface OnPageChangeListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    public GridPagerLayoutManager(int rows, int columns, int orientation) {
        // An orientation of 1 gives a horizontal grid and any other value a vertical one; rows is
        // the span count.
        super(null, rows, orientation == 1 ? HORIZONTAL : VERTICAL, false);
        mRows = rows;
        mColumns = columns;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // The cell size is set in the params check, so each child added gets it. Integer division
        // drops leftover pixels: 1000 px over 3 columns gives 333 px cells.
        lp.width = (getWidth() - getPaddingLeft() - getPaddingRight()) / mColumns;
        lp.height = (getHeight() - getPaddingTop() - getPaddingBottom()) / mRows;
        return super.checkLayoutParams(lp);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int perPage = mRows * mColumns;
        // Rounds up: 13 items on 2 rows by 4 columns give (13 + 7) / 8 = 2 pages, and no items
        // give 0.
        int pageSize = (getItemCount() + perPage - 1) / perPage;
        if (pageSize != mPageSize && mListener != null) {
            mPageSize = pageSize;
            mListener.onPageSizeChanged(pageSize);
        }
        notifyPage();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPage();
        }
    }

    private void notifyPage() {
        int first = findFirstCompletelyVisibleItemPosition();
        // The page is the one holding the first fully visible item, so item 9 with 8 per page is
        // page 1. When no item is fully visible, page 0 is reported.
        int pageIndex = first < 0 ? 0 : first / (mRows * mColumns);
        if (pageIndex != mPageIndex && mListener != null) {
            mPageIndex = pageIndex;
            mListener.onPageSelect(pageIndex);
        }
    }
}

package qsbk.app.core.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.utils.LogUtils;

/**
 * A GridLayoutManager that survives the "Inconsistency detected" crash RecyclerView throws when
 * the adapter's data changed without a matching notify before a layout pass: the pass is logged
 * and dropped, and the next notify lays the list out again.
 */
public class SafeGridLayoutManager extends GridLayoutManager {
    private static final String TAG = "SafeGridLayoutManager";

    public SafeGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(TAG, "onLayoutChildren: " + e);
        }
    }
}

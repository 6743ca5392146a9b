/*
 * Maps each item's own type to a layout resource kept in a SparseIntArray. The base adapter asks
 * getDefItemViewType for a row's type, then onCreateDefViewHolder inflates the layout registered
 * for that type, so addItemType must run before any row is created.
 */
package qsbk.app.core.adapter.base.multi;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.entity.MultiItemEntity;

/**
 * A quick adapter whose items choose their row layout by {@link MultiItemEntity#getItemType()},
 * registered with {@link #addItemType(int, int)}.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private SparseIntArray mLayouts;

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        if (mLayouts == null) {
            mLayouts = new SparseIntArray();
        }
        mLayouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        // When getItem gives null, the row reports -0xff instead of calling into the item.
        return item != null ? item.getItemType() : -0xff;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every type an item can report needs an addItemType entry first, since SparseIntArray.get
        // gives 0 for a key it does not hold.
        return createBaseViewHolder(parent, mLayouts.get(viewType));
    }
}

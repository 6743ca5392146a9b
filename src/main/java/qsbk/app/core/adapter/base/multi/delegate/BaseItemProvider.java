package qsbk.app.core.adapter.base.multi.delegate;

import android.content.Context;

import qsbk.app.core.adapter.base.BaseViewHolder;

/**
 * Binds one view type of a {@link MultipleItemRvAdapter}: its type, its row layout and how an item
 * is shown in it.
 */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    public Context mContext;

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);
}

package qsbk.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseViewHolder;

/**
 * A RecyclerView adapter over a list, with a row layout per view type and a holder that caches
 * the views it looks up.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder> {

    protected Context mContext;
    protected List<T> mItems;

    public BaseRecyclerViewAdapter(Context context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void updateData(int viewType, ViewHolder viewHolder, int position, T entity);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        updateData(holder.getItemViewType(), holder, position, mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /** A row holder; its view cache is {@link BaseViewHolder}'s. */
    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * One instance is kept per RecyclerView, stored in the view's tag, so addTo returns it again
 * instead of adding a second attach listener. Each child attached while a listener is set gets the
 * single shared click listener, which looks up the child's holder and reports its adapter
 * position.
 */
package qsbk.app.core.widget.imagepicker.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.R;

/**
 * Item clicks for a RecyclerView: every item view that gets attached reports its taps with the
 * item's adapter position. {@code ItemClickSupport.addTo(recyclerView).setOnItemClickListener(...)}.
 */
public class ItemClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the listener leaves click listeners on children, but their taps then do
            // nothing here.
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an adapter change
                // awaits layout, so receivers may see -1.
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Children already attached when the listener is first set are not covered until
                // they attach again.
                if (mOnItemClickListener != null) {
                    view.setOnClickListener(mOnClickListener);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}

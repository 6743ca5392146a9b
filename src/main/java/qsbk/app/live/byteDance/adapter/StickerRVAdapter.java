/*
 * Shows sticker items in a RecyclerView, with one position marked as picked and one showing a
 * download spinner. The owner sets both through setSelected and setLoading, each of which rebinds
 * every row, and gets taps back as the item with its current adapter position.
 */
package qsbk.app.live.byteDance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.byteDance.model.StickerItem;

/**
 * The sticker grid: each item's icon and title, the picked one selected and a spinner on the one
 * being downloaded.
 */
public class StickerRVAdapter extends RecyclerView.Adapter<StickerRVAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(StickerItem item, int position);
    }

    private final List<StickerItem> mItems;
    private final OnItemClickListener mListener;
    /**
     * Positions of the picked row and of the row with the spinner; -1, the start value, matches no
     * row.
     */
    private int mSelected = -1;
    private int mLoading = -1;

    public StickerRVAdapter(List<StickerItem> items, OnItemClickListener listener) {
        mItems = items;
        mListener = listener;
    }

    /**
     * A full rebind is used so that the previously picked row loses its selected state too.
     */
    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    public void setLoading(int position) {
        mLoading = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StickerItem item = mItems.get(position);
        holder.icon.setImageURI(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.itemView.setSelected(position == mSelected);
        holder.loading.setVisibility(position == mLoading ? View.VISIBLE : View.GONE);
        // A new listener per bind captures this item, so a reused holder reports the item it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracker and VdsAgent get the click for click tracking before it is handed on.
                Tracker.onClick(view);
                VdsAgent.onClick(this, view);
                // The holder's position is read at click time rather than the bound one, so it
                // stays right after inserts or moves; it can be -1 (NO_POSITION) while the row is
                // being removed.
                mListener.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView title;
        final View loading;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_sticker);
            title = itemView.findViewById(R.id.tv_sticker_title);
            loading = itemView.findViewById(R.id.pb_sticker_loading);
        }
    }
}

/*
 * Binds a mine's cells to a grid. Each cell's state flags, gift icon and label come from its
 * MineItem, and taps on undug cells go to an AdapterView listener. The list is kept as passed in,
 * so the caller must notify the adapter for changes to show.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.R;

/** The cells of a mine: a dug cell shows its gift and count (a draw's own cell its gift), an untouched one can be tapped (id: its index). */
public class MiningGameAdapter extends RecyclerView.Adapter<MiningGameAdapter.ViewHolder> {
    private final Context mContext;
    private final List<MiningConfig.MineItem> mItems;
    private AdapterView.OnItemClickListener mListener;
    /**
     * Marks the cells as gold or silver through the activated state, so it must be set before
     * binding.
     */
    private boolean mGoldMine;

    public MiningGameAdapter(Context context, List<MiningConfig.MineItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setMineType(boolean goldMine) {
        mGoldMine = goldMine;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.live_game_mining_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MiningConfig.MineItem item = mItems.get(position);
        // A cell counts as dug when its gift id is above zero.
        boolean dug = item.g > 0;
        // Activated means a gold mine and selected means dug; the cell's layout can style itself
        // on these states.
        holder.itemView.setActivated(mGoldMine);
        holder.itemView.setSelected(dug);
        holder.icon.setImageURI(dug ? item.gi : null);
        // A draw's answer marks the cell with its gift and icon only: the gift's name comes from the gift config.
        GiftData gift = item.n == null ? ConfigInfoUtil.instance().getGiftDataById(item.g) : null;
        // The label is empty when undug, "name xcount" when the name is known (n "Rose" and c 3
        // give "Rose x3"), otherwise the configured gift's name, otherwise empty.
        holder.name.setText(!dug ? "" : item.n != null ? item.n + " x" + item.c : gift != null ? gift.gn : "");
        // Dug cells get a null listener, so a recycled holder drops the listener left from an
        // undug cell.
        holder.itemView.setOnClickListener(dug ? null : v -> {
            if (mListener != null) {
                // Passes the position at tap time and the cell's own index i as the id; the parent
                // argument is null.
                mListener.onItemClick(null, v, holder.getAdapterPosition(), item.i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_gift);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}

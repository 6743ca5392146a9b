package qsbk.app.live.byteDance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;
import java.util.Map;

import qsbk.app.core.utils.MapUtils;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.model.ButtonItem;
import qsbk.app.live.byteDance.view.ButtonView;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

/**
 * Shows ButtonItem rows as ButtonView cells for one effect category, chosen by mType. The owner
 * shares two maps with the adapter. mSelectMap holds the selected value per category, and
 * mProgressMap holds values keyed by category or node id. Binding reads these maps to mark each
 * cell selected and to show its dot. Clicks pass through an optional availability check before
 * reaching the listener.
 */
public class ButtonViewRVAdapter extends RecyclerView.Adapter<ButtonViewRVAdapter.ViewHolder> {

    private List<ButtonItem> mItemList;
    private OnItemClickListener mListener;
    /**
     * This is the key used to look up this category in both maps. Changing it with setType affects
     * only cells bound afterwards.
     */
    private int mType;
    private Map<Integer, Integer> mSelectMap;
    private Map<Integer, Float> mProgressMap;
    private ByteDanceRenderPresenter.ICheckAvailableCallback mCheckAvailableCallback;

    public ButtonViewRVAdapter(List<ButtonItem> mItemList, OnItemClickListener mListener) {
        this(mItemList, mListener, 0);
    }

    public ButtonViewRVAdapter(List<ButtonItem> mItemList, OnItemClickListener mListener, int type){
        this.mItemList = mItemList;
        this.mListener = mListener;
        this.mType = type;
    }

    @Override
    public ButtonViewRVAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonViewRVAdapter.ViewHolder holder, int position) {
        ButtonItem item = mItemList.get(position);
        holder.bv.setIcon(item.getIcon());
        holder.bv.setTitle(item.getTitle());
        holder.bv.setDesc(item.getDesc());
        // A cell is selected when the value stored for mType equals either the item's node id or
        // its position. A missing key defaults to 0, so when mType has no entry the item at
        // position 0, or any node with id 0, is marked selected.
        holder.bv.change(mSelectMap != null && (MapUtils.get(mSelectMap, mType, 0) == item.getNode().getId() || MapUtils.get(mSelectMap, mType, 0) == position));
        // The dot shows when the item's own node id has a positive value. It also shows for every
        // cell when the category key mType does, so for example mType 3 mapped to 0.5 marks all
        // cells.
        holder.bv.pointChange(mProgressMap != null && (MapUtils.get(mProgressMap, item.getNode().getId(), 0.0f) > 0 || MapUtils.get(mProgressMap, mType, 0.0f) > 0));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                VdsAgent.onClick(this, view);
                // The callback can veto a click by node id, and a vetoed click never reaches
                // mListener.
                if (mCheckAvailableCallback != null && !mCheckAvailableCallback.checkAvailable(item.getNode().getId())) {
                    return;
                }
                mListener.onItemClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Replacing the list redraws every cell.
     */
    public void setItemList(List<ButtonItem> mList) {
        mItemList = mList;
        notifyDataSetChanged();
    }

    public void setCheckAvailableCallback(ByteDanceRenderPresenter.ICheckAvailableCallback mCheckAvailableCallback) {
        this.mCheckAvailableCallback = mCheckAvailableCallback;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * Neither map setter refreshes the views, so new values show only when cells are next bound,
     * for example after setItemList.
     */
    public void setProgressMap(Map<Integer, Float> mProgressMap) {
        this.mProgressMap = mProgressMap;
    }

    public void setSelectMap(Map<Integer, Integer> mSelectMap) {
        this.mSelectMap = mSelectMap;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ButtonView bv;

        ViewHolder(View itemView) {
            super(itemView);
            bv = (ButtonView) itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ButtonItem item, int pos);
    }
}

/*
 * Backs a popup list with a list of GiftSendCount choices, inflating or reusing one row per item
 * that shows its count and label. A tap on a row goes to the listener set with
 * setOnItemClickListener, with the position passed as both position and id.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.GiftSendCount;
import qsbk.app.live.R;

/** The gift count choices of the gift box's count popup: the count and its label. */
public class GiftSendCountAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<GiftSendCount> mItems;
    private AdapterView.OnItemClickListener mListener;

    public GiftSendCountAdapter(Context context, List<GiftSendCount> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public GiftSendCount getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, the same value the click listener receives as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A given convertView is reused, so every field shown in the row has to be set again on
        // each call.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.live_gift_send_count_item, parent, false);
        GiftSendCount item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_count)).setText(item.count);
        ((TextView) view.findViewById(R.id.tv_label)).setText(TextUtils.isEmpty(item.label) ? "" : item.label);
        // The listener is replaced on each bind so a reused row reports its current position. The
        // AdapterView argument is null, and a tap does nothing while no listener is set.
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(null, v, position, position);
            }
        });
        return view;
    }
}

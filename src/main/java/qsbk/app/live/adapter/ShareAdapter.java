/*
 * Binds a list of ShareItem entries into grid rows, each showing the item's icon (in its selected
 * state when the item is marked selected) and its title. A tap on a row is passed to the listener
 * as that row's position, and the adapter itself never changes the list or the selected flags.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import qsbk.app.core.model.ShareItem;
import qsbk.app.live.R;

/**
 * The share targets of the push screen's grid: a picked one shows selected, a tap reports its
 * position.
 */
public class ShareAdapter extends BaseAdapter {

    public interface OnShareItemClickListener {
        void onShareItemClicked(int position);
    }

    private final Context mContext;
    private final ArrayList<ShareItem> mItems;
    /**
     * When false, every row's title is GONE, so it takes no space.
     */
    private final boolean mShowTitle;
    private final OnShareItemClickListener mListener;

    public ShareAdapter(Context context, ArrayList<ShareItem> items, boolean showTitle, OnShareItemClickListener listener) {
        mContext = context;
        mItems = items;
        mShowTitle = showTitle;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ShareItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_share, parent, false);
        }
        ShareItem item = getItem(position);
        ImageView icon = convertView.findViewById(R.id.iv_share_icon);
        icon.setImageResource(item.icon);
        icon.setSelected(item.selected);
        TextView title = convertView.findViewById(R.id.tv_share_title);
        title.setText(item.title);
        title.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);
        // The listener is set again on every bind, so a reused row reports its new position; it is
        // called with no null check, so a listener must be given.
        convertView.setOnClickListener(v -> mListener.onShareItemClicked(position));
        return convertView;
    }
}

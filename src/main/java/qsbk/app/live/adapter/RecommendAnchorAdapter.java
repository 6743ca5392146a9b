/*
 * Binds recommended live videos into rows showing the author's avatar, location, name and visitor
 * count. Tapping a row asks the user info provider to open that live. It then closes the current
 * screen, through toCloseLive when it is a LivePullActivity and otherwise with finish. Each
 * visibility change is also reported to VdsAgent.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

public class RecommendAnchorAdapter extends RecyclerView.Adapter<RecommendAnchorAdapter.ViewHolder> {
    /**
     * Kept as a Context but always an Activity from the constructor, which the casts in the click
     * handler rely on.
     */
    private Context mContext;
    private List<CommonVideo> mItems;

    public RecommendAnchorAdapter(Activity context, List<CommonVideo> list) {
        mContext = context;
        mItems = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(mContext).inflate(R.layout.recommend_anchor_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        CommonVideo item = mItems.get(position);
        // Rows whose item has no author are cleared, including any earlier click
        // listener.
        if (item.author != null) {
            // An empty head URL leaves the avatar from a recycled row unchanged.
            if (!TextUtils.isEmpty(item.author.headUrl)) {
                viewHolder.ivAvatar.setImageURI(Uri.parse(item.author.headUrl));
            }
            // An empty location collapses with GONE, while name and visitor count below use
            // INVISIBLE so they keep their space.
            if (!TextUtils.isEmpty(item.author.location)) {
                viewHolder.loc.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.loc, View.VISIBLE);
                viewHolder.loc.setText(item.author.location);
            } else {
                viewHolder.loc.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.loc, View.GONE);
            }

            if (!TextUtils.isEmpty(item.author.name)) {
                viewHolder.name.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.name, View.VISIBLE);
                viewHolder.name.setText(item.author.name);
            } else {
                viewHolder.name.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.name, View.INVISIBLE);
            }
            // For 120 visitors, the text is "120" followed by the online string resource.
            if (item.visitors_count > 0) {
                viewHolder.onlineNum.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.onlineNum, View.VISIBLE);
                viewHolder.onlineNum
                        .setText(item.visitors_count + mContext.getString(R.string.user_info_online));
            } else {
                viewHolder.onlineNum.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.onlineNum, View.INVISIBLE);
            }
            // The handler captures item, so each rebind replaces it with one for the row's current
            // item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VdsAgent.onClick(this, v);
                    AppUtils.getInstance().getUserInfoProvider()
                            .toLive((Activity) mContext, item);
                    // After the target live is opened, the screen hosting this list is closed.
                    if (mContext instanceof LivePullActivity) {
                        ((LivePullActivity) mContext).toCloseLive();
                    } else {
                        ((Activity) mContext).finish();
                    }
                }
            });
        } else {
            viewHolder.ivAvatar.setImageURI((Uri) null);
            viewHolder.loc.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.loc, View.GONE);
            viewHolder.name.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.name, View.INVISIBLE);
            viewHolder.onlineNum.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.onlineNum, View.INVISIBLE);
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Caches the four row views once per inflated row so binding skips repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView loc;
        public TextView name;
        public TextView onlineNum;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.avatar);
            loc = itemView.findViewById(R.id.location);
            name = itemView.findViewById(R.id.name);
            onlineNum = itemView.findViewById(R.id.num);
        }
    }
}

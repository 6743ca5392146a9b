/*
 * Binds a list of LiveOnlineUser into avatar rows and shows a badge on the user whose id and
 * source both equal the pair given to setMvpUser. A click on any row is forwarded to the
 * OnItemClickListener with the holder's adapter position as read at click time.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveOnlineUser;

/**
 * The avatars of a room's online users (the PK gift ranking); the MVP (id and source) is marked,
 * and a tap reports the holder's position.
 */
public class LiveOnlineUserAdapter extends RecyclerView.Adapter<LiveOnlineUserAdapter.OnlineUserViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<LiveOnlineUser> mItems;
    private OnItemClickListener mOnItemClickListener;
    private long mMvpUid;
    private long mMvpSource;

    public LiveOnlineUserAdapter(Context context, List<LiveOnlineUser> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Marks the user with this id and source as the MVP; 0, 0 marks none. */
    public void setMvpUser(long uid, long source) {
        // Only stores the pair and does not notify the adapter, so the badge changes only when
        // rows are bound again.
        mMvpUid = uid;
        mMvpSource = source;
    }

    @Override
    public OnlineUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineUserViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_live_online_user, parent, false));
    }

    @Override
    public void onBindViewHolder(OnlineUserViewHolder holder, int position) {
        LiveOnlineUser user = mItems.get(position);
        holder.avatar.setImageURI(user.avatar);
        // An MVP uid of 0 means none, so no user matches then, not even one whose id is 0.
        boolean mvp = mMvpUid != 0 && user.id == mMvpUid && user.source == mMvpSource;
        // Visibility is set in both directions because a recycled holder may still show the badge
        // of an earlier user.
        holder.mvp.setVisibility(mvp ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The position is read when the click happens, so it follows inserts and moves. It
                // is NO_POSITION (-1) if the item has been removed.
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class OnlineUserViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView mvp;

        OnlineUserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_online_user_avatar);
            mvp = itemView.findViewById(R.id.tv_online_user_mvp);
        }
    }
}

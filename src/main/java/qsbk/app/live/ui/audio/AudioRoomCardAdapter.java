/*
 * Shows one avatar per LiveAdmin entry inside AudioRoomCardDialog. Entries with a positive s_id
 * show the image from a. Clicking one dismisses the dialog and passes a User built from s and s_id
 * to AudioRoomActivity.onUserNameClicked. Other entries show a default placeholder and have no
 * click action.
 */
package qsbk.app.live.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;

public class AudioRoomCardAdapter extends RecyclerView.Adapter<AudioRoomCardAdapter.ViewHolder> {

    private AudioRoomCardDialog mAudioRoomCardDialog;
    private Context mContext;
    private List<LiveAdmin> mItems;

    public AudioRoomCardAdapter(AudioRoomCardDialog dialog, Activity context, List<LiveAdmin> items) {
        mAudioRoomCardDialog = dialog;
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.audio_room_card_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AudioRoomCardAdapter.ViewHolder holder, int position) {
        // The first item gets a 15dp left margin, and every other position is reset to 0, because
        // a recycled holder may still carry the first item's margin.
        LiveAdmin item = mItems.get(position);
        ((RecyclerView.LayoutParams) holder.ivAvatar.getLayoutParams()).leftMargin = position == 0 ? WindowUtils.dp2Px(15) : 0;
        // Both branches set or clear the click listener because holders are recycled; without the
        // null, a placeholder slot would keep an earlier entry's listener.
        if (item.s_id > 0) {
            holder.ivAvatar.setImageURI(item.a);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Only an AudioRoomActivity context is handled; for any other Activity the
                    // click does nothing beyond the tracking calls, not even dismissing the
                    // dialog.
                    if (mContext instanceof AudioRoomActivity) {
                        mAudioRoomCardDialog.dismiss();
                        User user = new User();
                        user.origin = item.s;
                        user.originId = item.s_id;
                        user.isEmcee = 0;
                        ((AudioRoomActivity) mContext).onUserNameClicked(user);
                    }
                }
            });
        } else {
            holder.ivAvatar.setImageURI("res:///" + R.drawable.audio_emcee_list_default);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView ivAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.avatar);
        }
    }
}

/*
 * Lists PK anchors, each row with an avatar, an optional newbie tag, a name and an action button.
 * The button shows a cooldown, an invite button or a greyed in-PK state. Each holder observes its
 * anchor's countDownData with observeForever. The observer is moved when a new anchor is bound,
 * removed when the row leaves the window and added back when it returns, so the button follows the
 * countdown live. Invite taps are passed to the listener set through setOnClickListener.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.PKAnchorWrapper;
import qsbk.app.live.model.PkAnchor;

public class PkListAdapter extends RecyclerView.Adapter<PkListAdapter.AnchorWrapperViewHolder> {
    private final Context mContext;
    private final ArrayList<PKAnchorWrapper> mDatas;
    private OnClickListener mListener;

    public PkListAdapter(Context context, ArrayList<PKAnchorWrapper> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull AnchorWrapperViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // observeForever has no lifecycle owner, so the observer has to be removed by hand
        // whenever the row goes off screen.
        holder.detach();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull AnchorWrapperViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Re-registers the holder's current anchor after it was removed on detach, so countdown
        // updates resume.
        holder.attach();
    }

    @NonNull
    @Override
    public AnchorWrapperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pk_list, parent, false);
        return new AnchorWrapperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnchorWrapperViewHolder holder, int position) {
        PKAnchorWrapper anchor = mDatas.get(position);
        if (anchor != null) {
            // Registering before the views are set makes the holder track this anchor from now on.
            holder.observe(anchor);

            holder.mAvatar.setImageURI(anchor.Avatar);

            if (!TextUtils.isEmpty(anchor.NewbieIcon)) {
                holder.mTag.setImageURI(anchor.NewbieIcon);
                holder.mTag.setVisibility(View.VISIBLE);
            } else {
                holder.mTag.setVisibility(View.GONE);
            }

            holder.mName.setText(anchor.Name);

            // A positive CoolDown starts the anchor's countdown and shows its current value. The
            // button has no background and no click handler until the observer switches it to
            // invite.
            if (anchor.CoolDown > 0) {
                anchor.countDown();
                holder.mAction.setText(AppUtils.getString(R.string.live_pk_cool_down, anchor.countDownData.getValue()));
                holder.mAction.setTextSize(12);
                holder.mAction.setTextColor(Color.parseColor("#9A94A1"));
                holder.mAction.setBackgroundResource(0);
                holder.mAction.setOnClickListener(null);
            } else if (anchor.PKStatus != 4 && anchor.PKStatus != 6
                    && anchor.PKStatus != 7 && anchor.PKStatus != 8
                    && anchor.PKStatus != 9 && anchor.PKStatus != 19) {
                holder.mAction.setText(R.string.live_pk_initial);
                holder.mAction.setTextSize(14);
                holder.mAction.setTextColor(Color.parseColor("#FFFFFF"));
                holder.mAction.setBackgroundResource(R.drawable.bg_dialog_pk_invite_accept_btn);
                holder.mAction.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    if (mListener != null) {
                        mListener.onClick(anchor);
                    }
                });
            } else {
                holder.mAction.setText(R.string.live_pk_ing);
                holder.mAction.setTextSize(14);
                holder.mAction.setTextColor(Color.parseColor("#9A94A1"));
                holder.mAction.setBackgroundResource(R.drawable.bg_dialog_pk_close_cancel_btn);
                holder.mAction.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        void onClick(PkAnchor anchor);

    }

    public class AnchorWrapperViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView mAvatar;
        public SimpleDraweeView mTag;
        public TextView mName;
        public TextView mAction;

        /**
         * The anchor whose countdown this holder currently observes, or null before the first
         * bind.
         */
        PKAnchorWrapper mAnchor;

        public AnchorWrapperViewHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.avatar);
            mTag = itemView.findViewById(R.id.iv_tag);
            mName = itemView.findViewById(R.id.tv_name);
            mAction = itemView.findViewById(R.id.tv_action);
        }

        public void observe(PKAnchorWrapper anchor) {
            // Rebinding the same anchor keeps its single registration; a different anchor moves
            // the observer from the old LiveData to the new one.
            if (anchor != mAnchor) {
                if (mAnchor != null) {
                    mAnchor.countDownData.removeObserver(countDownObserver);
                }
                mAnchor = anchor;
                if (mAnchor != null) {
                    mAnchor.countDownData.observeForever(countDownObserver);
                }
            }
        }

        public void detach() {
            if (mAnchor != null) {
                mAnchor.countDownData.removeObserver(countDownObserver);
            }
        }

        public void attach() {
            if (mAnchor != null) {
                mAnchor.countDownData.observeForever(countDownObserver);
            }
        }

        Observer<Integer> countDownObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer countDown) {
                // Guards against a callback arriving before the views or an anchor are set.
                if (mAction == null || mAnchor == null) {
                    return;
                }
                // State 0 shows the remaining count. State 1 with a count of 0 switches to the
                // invite button. Other combinations leave the button as it is.
                if (mAnchor.countDownState == 0) {
                    mAction.setText(AppUtils.getString(R.string.live_pk_cool_down, countDown));
                    mAction.setTextSize(12);
                    mAction.setTextColor(Color.parseColor("#9A94A1"));
                    mAction.setBackgroundResource(0);
                    mAction.setOnClickListener(null);
                }
                if (countDown == 0 && mAnchor.countDownState == 1) {
                    mAction.setText(R.string.live_pk_initial);
                    mAction.setTextSize(14);
                    mAction.setTextColor(Color.parseColor("#FFFFFF"));
                    mAction.setBackgroundResource(R.drawable.bg_dialog_pk_invite_accept_btn);
                    mAction.setOnClickListener(v -> {
                        VdsAgent.lambdaOnClick(v);
                        if (mListener != null) {
                            // Reads mAnchor at tap time, so the callback gets whichever anchor the
                            // holder is bound to then.
                            mListener.onClick(mAnchor);
                        }
                    });
                }

            }
        };
    }
}

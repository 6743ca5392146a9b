/*
 * Binds a list of RecommendUser entries into cards. Each card shows the author's head image, name,
 * gender/age, price with a unit suffix, and an optional badge picked by comparing the entry's
 * label with two localized strings. Taps go to an optional ClickListener as a (type, position)
 * pair: the call button sends TYPE_TO_VIDEO and the rest of the card sends TYPE_TO_USER_PAGE. Taps
 * do nothing until `setClickListener` has been called.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.RecommendUser;
import qsbk.app.live.widget.GenderAgeView;

public class ChooseAnchorRecyclerAdapter extends RecyclerView.Adapter<ChooseAnchorRecyclerAdapter.AnchorViewHolder> {

    /**
     * Stored by reference from the constructor; `getItemCount` treats null as empty.
     */
    private List<RecommendUser> mItems;
    private Activity mContext;
    /**
     * Null until `setClickListener`, and every click path checks for null first.
     */
    private ClickListener mClickListener;

    public ChooseAnchorRecyclerAdapter(List<RecommendUser> items, Activity activity) {
        mItems = items;
        mContext = activity;
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public AnchorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_anchor, parent, false);
        return new AnchorViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final AnchorViewHolder holder, final int position) {
        RecommendUser recommendUser = mItems.get(position);
        holder.anchorIcon.setImageURI(recommendUser.author.headUrl);
        holder.anchorName.setText(recommendUser.author.name);
        // The price is turned into text by string concatenation. A price of 30 shows as "30"
        // immediately followed by the `live_1v1_price_unit` string.
        holder.anchorMoney.setText(recommendUser.price + mContext.getString(R.string.live_1v1_price_unit));
        holder.anchorGenderAge.setGenderAge(recommendUser.author);
        // The label is matched against the app's own string resources in the current locale. Only
        // an exact text match shows a badge, and a null label falls through to GONE.
        if (TextUtils.equals(recommendUser.label, mContext.getString(R.string.live_1v1_high_connection_rate))) {
            holder.anchorLabel.setVisibility(View.VISIBLE);
            holder.anchorLabel.setImageResource(R.drawable.receive_high);
        } else if (TextUtils.equals(recommendUser.label, mContext.getString(R.string.live_1v1_high_active_rate))) {
            holder.anchorLabel.setVisibility(View.VISIBLE);
            holder.anchorLabel.setImageResource(R.drawable.live_high);
        } else {
            // GONE must be set explicitly, or a recycled card would keep the previous entry's
            // badge.
            holder.anchorLabel.setVisibility(View.GONE);
        }
        // `position` is captured at bind time, so the listener receives the adapter index this
        // card had when it was last bound.
        holder.anchorCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                VdsAgent.onClick(this, view);
                if (mClickListener != null) {
                    // Type 1 is TYPE_TO_VIDEO; the listener decides what that means.
                    mClickListener.onClick(ClickListener.TYPE_TO_VIDEO, position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                VdsAgent.onClick(this, view);
                if (mClickListener != null) {
                    // Type 0 is TYPE_TO_USER_PAGE, sent for taps anywhere on the card.
                    mClickListener.onClick(ClickListener.TYPE_TO_USER_PAGE, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list.
        if (mItems != null && mItems.size() != 0) {
            return mItems.size();
        }
        return 0;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class AnchorViewHolder extends RecyclerView.ViewHolder {

        public ImageView anchorLabel;
        public SimpleDraweeView anchorIcon;
        public TextView anchorName;
        public TextView anchorMoney;
        public ImageView anchorCall;
        public GenderAgeView anchorGenderAge;

        public AnchorViewHolder(View rootView) {
            super(rootView);
            anchorLabel = rootView.findViewById(R.id.anchor_label);
            anchorIcon = rootView.findViewById(R.id.anchor_icon);
            anchorName = rootView.findViewById(R.id.anchor_name);
            anchorMoney = rootView.findViewById(R.id.anchor_money);
            anchorGenderAge = rootView.findViewById(R.id.gender_age);
            anchorCall = rootView.findViewById(R.id.anchor_call);
        }
    }

    /**
     * Callers tell the two tap targets apart only by these constants.
     */
    public interface ClickListener {
        int TYPE_TO_VIDEO = 1;
        int TYPE_TO_USER_PAGE = 0;

        void onClick(int type, int position);
    }
}

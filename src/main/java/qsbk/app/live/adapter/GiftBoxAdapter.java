/*
 * Fills a gift grid from GiftData entries. Each cell shows the name, price or description,
 * free-gift count and expiry, or a half-faded loading state while the gift's resources are
 * missing. Selection is single-choice. Tapping a cell toggles it, clears every other cell and
 * starts an endless scale pulse. That AnimatorSet is kept on the GiftData item, not the holder, so
 * bind logic must cancel and retarget it as views are recycled. `clearGiftCheck` and
 * `giftCheckAndScrollTo` change the selection from outside. The latter needs `attachRecyclerView`
 * first and works by simulating a tap on the cell.
 */
package qsbk.app.live.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.core.utils.GiftResHelper;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

public class GiftBoxAdapter extends RecyclerView.Adapter<GiftBoxAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Typed as Object but cast to GiftData on every bind, click and clear, so any other element
     * throws ClassCastException.
     */
    private final List<Object> mItems;

    private RecyclerView mRecyclerView;
    /**
     * Static, so the choice is shared by every instance. When true, cells show `pr` with the
     * diamond icon; when false, `pp` with the other icon. Already-bound cells change only when
     * they are rebound.
     */
    public static boolean sUsingDiamond = true;
    /**
     * Only the values 6 and 7 change binding. 6 activates the name and price views; 7 forces the
     * ready layout with no free count or expiry.
     */
    private int mGiftType;
    /**
     * Starts at the int default 0 until a click or `clearGiftCheck` sets it, and becomes -1 when
     * `clearGiftCheck` finds no matching id.
     */
    private int mSelectedItem;
    private OnGiftItemClickListener mListener;

    /**
     * Must be called before `giftCheckAndScrollTo`, which silently does nothing while this is
     * null.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public GiftBoxAdapter(Context context, List<Object> data) {
        mContext = context;
        mItems = data;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.live_gift_grid_item, viewGroup, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GiftData data = (GiftData) mItems.get(position);
        holder.itemView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            // A visible progress bar means this cell was bound in the not-downloaded state, so the
            // tap only shows a toast and neither selection nor the listener changes.
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                ToastUtil.Short(R.string.live_gift_downloading);
                return;
            }

            // Gifts for which `isClickJumpGift` is true never become selected, but still fall
            // through to the listener below.
            if (data.isClickJumpGift()) {
                data.selected = false;
            } else {
                data.selected = !data.selected;
            }
            holder.itemView.setSelected(data.selected);
            if (data.selected) {
                if (!TextUtils.isEmpty(data.toast)) {
                    ToastUtil.Short(data.toast);
                }
                // The animator is created on the first selection and reused afterwards. `cancel`
                // before `start` restarts the pulse from the beginning.
                if (data.mAnimator == null) {
                    data.mAnimator = getScaleAnimator(holder.image);
                } else {
                    data.mAnimator.cancel();
                }
                data.mAnimator.start();
            } else {
                if (data.mAnimator != null) {
                    data.mAnimator.cancel();
                    data.mAnimator = null;
                }
                // `cancel` leaves the image at whatever scale the pulse had reached, so the scale
                // is reset to 1 by hand.
                holder.image.setScaleX(1.0f);
                holder.image.setScaleY(1.0f);
            }

            // Example: item 1 is pulsing and item 3 is tapped. Item 3 becomes selected and
            // `mSelectedItem` becomes 3; item 1 loses its selection and animator, so
            // `hasAnimation` is true and all cells are rebound to reset their images. If no other
            // cell was animating, no rebind happens.
            if (mSelectedItem != position) {
                if (data.selected) {
                    mSelectedItem = position;
                }
                boolean hasAnimation = false;
                for (int i = 0; i < mItems.size(); i++) {
                    if (i != position) {
                        GiftData tempData = (GiftData) mItems.get(i);
                        tempData.selected = false;
                        if (tempData.mAnimator != null) {
                            tempData.mAnimator.cancel();
                            tempData.mAnimator = null;
                            hasAnimation = true;
                        }
                    }
                }

                if (hasAnimation) {
                    notifyDataSetChanged();
                }
            }

            // Called after the selection state is updated, for selects, deselects and jump gifts
            // alike.
            if (mListener != null) {
                mListener.onGiftItemClick(position, data);
            }
        });
        // Reapplied on every bind, so a recycled view reflects the current item, not the one it
        // last showed.
        holder.itemView.setSelected(data.selected);

        // The badge image is shown only when `tb` is non-empty. It is hidden otherwise so recycled
        // cells do not keep it.
        if (TextUtils.isEmpty(data.tb)) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setImageURI(data.tb);
        }
        holder.name.setActivated(mGiftType == 6);
        holder.price.setActivated(mGiftType == 6);
        boolean forcePlay = (mGiftType == 7);

        // The ready layout is used when the resources are present or when gift type 7 forces it.
        if (isGiftResDownloadComplete(data) || forcePlay) {
            holder.progressBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.progressBar, View.GONE);
            holder.llPrice.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.llPrice, View.VISIBLE);
            if (!TextUtils.isEmpty(data.gn)) {
                holder.name.setText(data.gn);
            } else {
                holder.name.setText("");
            }
            holder.image.setAlpha(1f);
            // Looked up by `gd` on every bind, so a count change appears on the next rebind.
            int freeGiftCount = ConfigInfoUtil.instance().getGiftCountById(data.gd);
            if (freeGiftCount > 0 && !forcePlay) {

                // Example: 250000000 passes 2.5 to `formatDecimal` in the
                // `live_gift_free_count_yi` string. 123456 uses integer division by 10000, giving
                // "12" in the `wan` string. 12345 passes 1.2345 to `formatDecimal` in the `wan`
                // string. 9999 is shown as "9999".
                if (freeGiftCount >= 100000000) {
                    float num = ((float) freeGiftCount) / 100000000;
                    holder.freeNum.setText(mContext.getString(R.string.live_gift_free_count_yi, FormatUtils.formatDecimal(num)));
                } else if (freeGiftCount >= 100000) {
                    int num = freeGiftCount / 10000;
                    holder.freeNum.setText(mContext.getString(R.string.live_gift_free_count_wan, String.valueOf(num)));
                } else if (freeGiftCount >= 10000) {
                    float num = freeGiftCount / 10000f;
                    holder.freeNum.setText(mContext.getString(R.string.live_gift_free_count_wan, FormatUtils.formatDecimal(num)));
                } else {
                    holder.freeNum.setText(String.valueOf(freeGiftCount));
                }
                holder.llFreeNum.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.llFreeNum, View.VISIBLE);
            } else {
                holder.llFreeNum.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.llFreeNum, View.GONE);
            }
            // Non-normal gifts with a description show that text with no icon. Otherwise a
            // positive `pr` shows the icon and amount, and anything else shows the free-gift
            // label.
            if (!data.isNormalGift() && !TextUtils.isEmpty(data.desc)) {
                holder.priceDiamond.setVisibility(View.GONE);
                holder.price.setText(String.valueOf(data.desc));
            } else if (data.pr > 0) {
                holder.priceDiamond.setVisibility(View.VISIBLE);
                holder.priceDiamond.setImageResource(sUsingDiamond ? R.drawable.live_gift_diamond : R.drawable.live_balance_like);
                holder.price.setText(String.valueOf(sUsingDiamond ? data.pr : data.pp));
            } else {
                holder.priceDiamond.setVisibility(View.GONE);
                holder.price.setText(R.string.live_gift_free_gift);
            }
            holder.expire.setText(data.expire_time);
            // INVISIBLE rather than GONE, so the expiry slot keeps its space whether or not it has
            // text.
            int expireVisibility = TextUtils.isEmpty(data.expire_time) || forcePlay ? View.INVISIBLE : View.VISIBLE;
            holder.expire.setVisibility(expireVisibility);
            VdsAgent.onSetViewVisibility(holder.expire, expireVisibility);
        } else {
            // Not-downloaded state: only the spinner, the loading text and a half-transparent
            // image are shown. The click guard above relies on this spinner being visible.
            holder.progressBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.progressBar, View.VISIBLE);
            holder.llFreeNum.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.llFreeNum, View.GONE);
            holder.llPrice.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.llPrice, View.GONE);
            holder.name.setText(R.string.live_gift_load);
            holder.image.setAlpha(0.5f);
        }
        holder.image.setImageURI(data.ig);

        // Stop any other gift's animator that still targets this recycled image.
        for (Object item : mItems) {
            GiftData other = (GiftData) item;
            if (other.mAnimator != null && isTargeting(other.mAnimator, holder.image)) {
                other.mAnimator.cancel();
            }
        }
        // Cleared before deciding on the animation, because a pulse cancelled above may have left
        // this recycled image scaled.
        holder.image.setScaleX(1.0f);
        holder.image.setScaleY(1.0f);
        if (data.selected) {
            if (data.mAnimator == null) {
                data.mAnimator = getScaleAnimator(holder.image);
            } else {
                data.mAnimator.cancel();
            }
            // Retargeted because the stored animator may have been built for a view that now
            // belongs to another position.
            data.mAnimator.setTarget(holder.image);
            data.mAnimator.start();
        } else {
            // For unselected items, any animation is stopped and the animator dropped, so the next
            // selection builds a fresh one.
            holder.image.clearAnimation();
            if (data.mAnimator != null) {
                data.mAnimator.cancel();
                data.mAnimator = null;
            }
        }
    }

    public void setGiftType(int giftType) {
        mGiftType = giftType;
    }

    /**
     * Searches nested sets recursively and matches the target by identity, since the pulse nests
     * two sets of ObjectAnimators inside one sequential set.
     */
    private static boolean isTargeting(AnimatorSet set, View view) {
        for (Animator child : set.getChildAnimations()) {
            if (child instanceof AnimatorSet && isTargeting((AnimatorSet) child, view)) {
                return true;
            }
            if (child instanceof ObjectAnimator && ((ObjectAnimator) child).getTarget() == view) {
                return true;
            }
        }
        return false;
    }

    public List<Object> getItems() {
        return mItems;
    }

    /**
     * Gifts whose `gv2` has a non-empty `r` are checked under the "alphaVideoId_" key, and gifts
     * with a non-empty `ga` under "giftId_". Gifts with neither need no download and count as
     * ready.
     */
    private boolean isGiftResDownloadComplete(GiftData data) {
        long giftId = data.getId();
        if (data.gv2 != null && !TextUtils.isEmpty(data.gv2.r)) {
            return GiftResHelper.instance().isGiftResDownloaded("alphaVideoId_", giftId);
        } else if (data.ga != null && data.ga.length > 0) {
            return GiftResHelper.instance().isGiftResDownloaded("giftId_", giftId);
        }
        return true;
    }

    /**
     * Scales from 1 to 1.15 over 400 ms, then from 1.15 back to 1 over 600 ms. Each child repeats
     * indefinitely in reverse mode, so the set runs until `cancel` is called, and every deselect
     * path cancels it.
     */
    private AnimatorSet getScaleAnimator(View image) {
        ObjectAnimator pvhScaleX1 = ObjectAnimator.ofFloat(image, View.SCALE_X, 1f, 1.15f);
        pvhScaleX1.setRepeatCount(ValueAnimator.INFINITE);
        pvhScaleX1.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator pvhScaleY1 = ObjectAnimator.ofFloat(image, View.SCALE_Y, 1f, 1.15f);
        pvhScaleY1.setRepeatCount(ValueAnimator.INFINITE);
        pvhScaleY1.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.playTogether(pvhScaleX1, pvhScaleY1);
        scaleUp.setDuration(400);

        ObjectAnimator pvhScaleX2 = ObjectAnimator.ofFloat(image, View.SCALE_X, 1.15f, 1f);
        pvhScaleX2.setRepeatCount(ValueAnimator.INFINITE);
        pvhScaleX2.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator pvhScaleY2 = ObjectAnimator.ofFloat(image, View.SCALE_Y, 1.15f, 1f);
        pvhScaleY2.setRepeatCount(ValueAnimator.INFINITE);
        pvhScaleY2.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(pvhScaleX2, pvhScaleY2);
        scaleDown.setDuration(600);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(scaleUp, scaleDown);
        return animSet;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public void clearGiftCheck() {
        // Passes null, which the overload turns into a comparison against id 0.
        clearGiftCheck(null);
    }

    /**
     * Marks only the entry whose id equals the given gift's id as selected and records its index.
     * Every other entry is deselected and its animator cancelled and dropped. A full rebind then
     * applies the new state and starts or stops pulses.
     */
    public void clearGiftCheck(GiftData selectedGiftData) {
        mSelectedItem = -1;
        if (mItems != null) {
            long selectedGiftId = selectedGiftData != null ? selectedGiftData.getId() : 0;
            for (int i = 0; i < mItems.size(); i++) {
                GiftData giftData = (GiftData) mItems.get(i);
                if (giftData.getId() == selectedGiftId) {
                    mSelectedItem = i;
                    giftData.selected = true;
                } else {
                    giftData.selected = false;
                    if (giftData.mAnimator != null) {
                        giftData.mAnimator.cancel();
                        giftData.mAnimator = null;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void giftCheckAndScrollTo(GiftData selectedGiftData) {
        if (selectedGiftData == null) {
            return;
        }

        // Each early return leaves the selection untouched: no gift, no data, or no attached
        // RecyclerView.
        if (mItems == null) {
            return;
        }

        if (mRecyclerView == null) {
            return;
        }

        //找到对应gift
        int index = -1;
        for (int i = 0; i < mItems.size(); i++) {
            GiftData giftData = (GiftData) mItems.get(i);
            if (giftData.getId() == selectedGiftData.getId()) {
                // If the matching gift is already selected, `index` stays -1, so the simulated tap
                // below cannot toggle it off.
                if (!giftData.selected) {
                    index = i;
                }
                break;
            }
        }

        if (index == -1) {
            return;
        }

        //滑动到该gift
        mRecyclerView.scrollToPosition(index);

        // Null when the cell has no bound holder at that position; the gift is then scrolled to
        // but not selected.
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder == null) {
            return;
        }

        //模拟onClick
        viewHolder.itemView.performClick();
    }

    /**
     * The index of the last cell selected by a tap or by `clearGiftCheck`; -1 after a clear with
     * no match.
     */
    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        mListener = listener;
    }

    public interface OnGiftItemClickListener {
        void onGiftItemClick(int position, GiftData data);
    }

    /**
     * Holds every view that binding sets, so each `onBindViewHolder` call avoids `findViewById`.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public SimpleDraweeView checkBox;
        public ProgressBar progressBar;
        public TextView name;
        public View llPrice;
        public TextView price;
        public TextView expire;
        public ImageView priceDiamond;
        public View llFreeNum;
        public TextView freeNum;


        public ViewHolder(View root) {
            super(root);
            image = root.findViewById(R.id.live_image);
            checkBox = root.findViewById(R.id.live_checkbox);
            progressBar = root.findViewById(R.id.progress_bar);
            name = root.findViewById(R.id.live_name);
            llPrice = root.findViewById(R.id.ll_price);
            price = root.findViewById(R.id.live_price);
            priceDiamond = root.findViewById(R.id.live_price_diamond);
            llFreeNum = root.findViewById(R.id.ll_free_num);
            freeNum = root.findViewById(R.id.live_gift_free_num);
            expire = root.findViewById(R.id.tv_expire);
        }
    }
}

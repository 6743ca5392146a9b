/*
 * Binds a grid of two row kinds: one-vs-one rows, which show a state icon, avatar, name, a built
 * description line, a fee icon and an optional label, and entry tiles, which cycle through a list
 * of cover images. The cycling is driven by OvoEntryAttachListener. Attaching the top view loads
 * the current and next covers and starts a 3000 ms countdown. When it ends, the top image scales
 * up and fades out to reveal the bottom one, then both images move on one cover and the countdown
 * restarts. Detaching stops everything and resets to the first cover. The adapter holds one
 * listener at a time and moves it off the previous top view before building a new one.
 */
package qsbk.app.live.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.BaseMultiItemQuickAdapter;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.OvoEntry;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.Utils;

public class OvoGridAdapter extends BaseMultiItemQuickAdapter<OvoAdapter.OvoItemEntity, BaseViewHolder> {

    private final String mSource;
    private OvoEntryAttachListener mOvoEntryAttachListener;

    public OvoGridAdapter(List<OvoAdapter.OvoItemEntity> data, String source) {
        super(data);
        // The view type numbers here must match the cases in convert; type 2 is the cover tile and
        // type 1 is the one-vs-one row.
        addItemType(2, R.layout.item_ovo_entry);
        addItemType(1, R.layout.item_ovo_grid);
        mSource = source;
    }

    @Override
    protected void convert(BaseViewHolder helper, OvoAdapter.OvoItemEntity item) {
        // Any other view type is left unbound.
        switch (helper.getItemViewType()) {
            case 1:
                convertOvo(helper, item);
                break;
            case 2:
                convertOvoEntry(helper, item);
                break;
        }
    }

    protected void convertOvoEntry(BaseViewHolder helper, OvoAdapter.OvoItemEntity item) {
        Utils.setCornerAfterLollipop(helper.itemView, WindowUtils.dp2Px(8));
        OvoEntry entry = item.getOvoEntry();
        // With no entry, a recycled row keeps whatever text and images it showed before.
        if (entry == null) return;
        helper.setText(R.id.live_video_item_ovo_tv_title, entry.title)
                .setText(R.id.live_video_item_ovo_tv_sub_title, entry.subTitle);
        List<String> covers = entry.covers;
        // With null or empty covers nothing changes, so any earlier listener stays in place; the
        // non-empty check also keeps the modulo in the listener from dividing by zero.
        if (covers != null && !covers.isEmpty()) {
            final SimpleDraweeView top = helper.getView(R.id.live_video_item_ovo_sdv_top);
            final SimpleDraweeView bottom = helper.getView(R.id.live_video_item_ovo_sdv_bottom);
            // If the old listener was driving this same top view, calling its detach handler
            // cancels its timer and animation, so two carousels never animate one view.
            if (mOvoEntryAttachListener != null) {
                if (mOvoEntryAttachListener.mTopSdv == top) {
                    mOvoEntryAttachListener.onViewDetachedFromWindow(top);
                }
                top.removeOnAttachStateChangeListener(mOvoEntryAttachListener);
            }
            // A fresh listener starts at cover index 0 for the newly bound covers.
            mOvoEntryAttachListener = new OvoEntryAttachListener(top, bottom, covers);
            // A top view already on screen starts the new carousel here; otherwise it begins when
            // the top view is next attached to the window.
            top.addOnAttachStateChangeListener(mOvoEntryAttachListener);
            if (top.isAttachedToWindow()) {
                mOvoEntryAttachListener.onViewAttachedToWindow(top);
            }
        }
    }

    protected void convertOvo(BaseViewHolder helper, OvoAdapter.OvoItemEntity item) {
        Utils.setCornerAfterLollipop(helper.itemView, WindowUtils.dp2Px(8));
        OneVsOne ovo = item.getOvo();
        // A null one-vs-one object leaves the recycled row's earlier content in place.
        if (ovo == null) return;
        // A null author gives a null avatar URI and an empty name rather than failing.
        helper.setImageResource(R.id.ovo_list_item_sdv_state, getStateDrawableResId(ovo))
                .setImageURI(R.id.ovo_list_item_sdv_avatar, ovo.author != null ? ovo.author.headUrl : null)
                .setText(R.id.ovo_list_item_tv_name, ovo.author != null ? ovo.author.name : "")
                .setText(R.id.ovo_list_item_tv_des, getDescription(ovo))
                .setImageResource(R.id.ovo_list_item_sdv_fair, getFairDrawableResId(ovo))
                .addOnClickListener(R.id.ovo_list_item_sdv_fair)
                .setImageURI(R.id.ovo_list_item_sdv_label, ovo.coverLabel)
                .setGone(R.id.ovo_list_item_sdv_label, !TextUtils.isEmpty(ovo.coverLabel));
        // Runs on every bind, including rebinds of recycled rows, with the source passed to the
        // constructor.
        StatServiceHelper.get().onUserShowEvent(ovo.author, mSource);
    }

    /**
     * Status 1 gives the live icon only when a live URL exists, and statuses 2 to 4 give the busy
     * icon. Any other status, and status 1 without a URL, returns 0.
     */
    private int getStateDrawableResId(OneVsOne item) {
        if (item == null) return 0;
        switch (item.status) {
            case 1:
                if (!TextUtils.isEmpty(item.getLiveUrl())) return R.drawable.ic_ovo_list_item_state_live;
                break;
            case 2:
                return R.drawable.ic_ovo_list_item_state_busy;
            case 3:
                return R.drawable.ic_ovo_list_item_state_busy;
            case 4:
                return R.drawable.ic_ovo_list_item_state_busy;
        }
        return 0;
    }

    /**
     * Joins location, age, state and, behind a preference flag, the price, each followed by "·".
     * For example, location " 北京市 ", age 22 and an empty state give "北京·22岁·", which is trimmed to
     * "北京·22岁".
     */
    private String getDescription(OneVsOne item) {
        if (item == null) return "";
        StringBuilder des = new StringBuilder();
        String location = item.location;
        if (!TextUtils.isEmpty(location)) {
            // replace removes every "市" in the trimmed text, not only a trailing one.
            des.append(location.trim().replace("市", "")).append("·");
        }
        // A missing author becomes -1, and the age > 0 check then skips it along with a zero age.
        int age = item.author != null ? item.author.age : -1;
        if (age > 0) des.append(age).append("岁·");
        if (!TextUtils.isEmpty(item.state)) {
            des.append(item.state.trim()).append("·");
        }
        // The price part shows only when the stored int equals 1; it defaults to 0 when unset.
        if (PreferenceUtils.instance().getInt("launch_tab_ovo_price_show", 0) == 1) {
            des.append(item.isFreeCompat() ? "免费" : item.price + "钻");
        }
        // Every part except the price ends with "·", so this strips the last separator; if nothing
        // was appended, the result is "".
        if (des.toString().endsWith("·")) {
            return des.substring(0, des.length() - 1);
        }
        return des.toString();
    }

    private boolean isFree(OneVsOne item) {
        return item != null && item.isFreeCompat();
    }

    private int getFairDrawableResId(OneVsOne item) {
        return isFree(item) ? R.drawable.ic_ovo_list_item_fair_free : R.drawable.ic_ovo_list_item_fair_charge;
    }

    /**
     * Linear scan that returns the position of the first one-vs-one item equal to ovo, skipping
     * entry tiles. It returns -1 for a null or empty list or a null ovo.
     */
    public static int indexOf(List<OvoAdapter.OvoItemEntity> items, OneVsOne ovo) {
        if (items != null && !items.isEmpty() && ovo != null) {
            for (int i = 0; i < items.size(); i++) {
                OvoAdapter.OvoItemEntity item = items.get(i);
                if (item.isOvo() && item.getOvo().equals(ovo)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean contains(List<OvoAdapter.OvoItemEntity> items, OneVsOne ovo) {
        return indexOf(items, ovo) >= 0;
    }

    public static class OvoEntryAttachListener implements View.OnAttachStateChangeListener {

        private static final long ALPHA_OFFSET_DURATION = 116;//透明度动画的延迟开始时间
        /**
         * 1116 ms equals the 116 ms fade delay plus the 1000 ms fade, so scaling and fading finish
         * together.
         */
        private static final long SCALE_DURATION = 1116;
        private static final long ALPHA_DURATION = 1000;
        /**
         * Pause between one swap finishing and the next animation starting.
         */
        private static final long OFFSET_DURATION = 3000;
        private static final long DURATION_MULTI = 1L;
        /**
         * One full cycle: (3000 + max(1116, 1000)) × 1 = 4116 ms.
         */
        private static final long DURATION = (OFFSET_DURATION + Math.max(SCALE_DURATION, ALPHA_DURATION)) * DURATION_MULTI;

        public OvoEntryAttachListener(SimpleDraweeView topView, SimpleDraweeView bottomView, List<String> covers) {
            mTopSdv = topView;
            mBottomSdv = bottomView;
            mCovers = covers;
            // The size is fixed at construction, so a later change to the covers list is not
            // reflected in the modulo.
            mSize = mCovers.size();
        }

        /**
         * Counts completed swaps. The top shows mIndex % mSize and the bottom the next cover; with
         * 3 covers and mIndex 4, the top is cover 1 and the bottom cover 2.
         */
        private int mIndex;
        private SimpleDraweeView mTopSdv;
        private SimpleDraweeView mBottomSdv;
        private List<String> mCovers;
        private int mSize;

        private CountDownTimer mCountDownTimer;
        private AnimatorSet mAnimSet;

        /**
         * Reused for each visibility check to avoid allocating per cycle.
         */
        private Rect mVisibleCheckRect = new Rect();

        @Override
        public void onViewAttachedToWindow(View v) {
            // Because detach resets mIndex, each reattach starts again from the first two covers.
            mTopSdv.setImageURI(mCovers.get(mIndex % mSize));
            mBottomSdv.setImageURI(mCovers.get((mIndex + 1) % mSize));
            startCountDown();
        }

        private void startCountDown() {
            // stopCountDown nulls the field, so the null check always passes and a new timer is
            // built each time; only onFinish does work, after 3000 ms.
            stopCountDown();
            if (mCountDownTimer == null) {
                mCountDownTimer = new CountDownTimer(OFFSET_DURATION, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        startAnim();
                    }
                };
            }
            mCountDownTimer.start();
        }

        private void startAnim() {
            // Clears any leftover scale and alpha and drops the previous set with its listeners
            // removed, so a stale end handler cannot advance the index a second time.
            resetView();
            stopAnim();
            mVisibleCheckRect.setEmpty();
            // When no part of the top view is visible on screen, this round is skipped and another
            // 3000 ms wait begins, so the index does not advance while the view is off screen.
            if (!mTopSdv.getGlobalVisibleRect(mVisibleCheckRect)) {
                resetView();
                stopAnim();
                startCountDown();
                return;
            }
            // Grows the top image from 1× to 1.2× over 1116 ms.
            ValueAnimator anim1 = ValueAnimator.ofFloat(1.f, 1.2f);
            anim1.setDuration(SCALE_DURATION);
            anim1.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();
                mTopSdv.setScaleX(value);
                mTopSdv.setScaleY(value);
            });
            // Fades the top image from opaque to transparent, starting 116 ms in.
            ValueAnimator anim2 = ValueAnimator.ofFloat(1.f, 0.f);
            anim2.setDuration(ALPHA_DURATION);
            anim2.setStartDelay(ALPHA_OFFSET_DURATION);
            anim2.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();
                mTopSdv.setAlpha(value);
            });
            mAnimSet = new AnimatorSet();
            mAnimSet.playTogether(anim1, anim2);
            mAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // By now the bottom cover is fully showing. Advancing the index puts that
                    // cover on top, restored to full size and opacity, with the next cover
                    // underneath, so the swap is not visible. With 3 covers, mIndex going from 2
                    // to 3 gives top 0 and bottom 1.
                    mIndex++;
                    int topIndex = mIndex % mSize;
                    int bottomIndex = (mIndex + 1) % mSize;
                    LogUtils.d("ExAdapter", "onAnimationEnd: mIndex = %d, topIndex = %d, bottomIndex = %d", mIndex, topIndex, bottomIndex);
                    mTopSdv.setScaleX(1.f);
                    mTopSdv.setScaleY(1.f);
                    mTopSdv.setImageURI(mCovers.get(topIndex));
                    mTopSdv.setAlpha(1.f);
                    mBottomSdv.setImageURI(mCovers.get(bottomIndex));
                    startCountDown();
                }
            });
            mAnimSet.start();
        }

        private void resetView() {
            mTopSdv.setScaleX(1.f);
            mTopSdv.setScaleY(1.f);
            mTopSdv.setAlpha(1.f);
        }

        private void stopCountDown() {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        }

        private void stopAnim() {
            if (mAnimSet != null) {
                // Listeners are removed first because end() fires onAnimationEnd, which would
                // advance the index and start a new countdown.
                mAnimSet.removeAllListeners();
                if (mAnimSet.isRunning()) {
                    mAnimSet.end();
                } else {
                    mAnimSet.cancel();
                }
                mAnimSet = null;
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Resets the index so the next attach restarts from the first cover, then stops both
            // the pending timer and any running animation.
            mIndex = 0;
            resetView();
            stopCountDown();
            stopAnim();
        }
    }
}

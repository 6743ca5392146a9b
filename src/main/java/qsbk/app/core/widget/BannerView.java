/*
 * The pager's adapter reads the shared mBanners list. handleBanner replaces that list and restarts
 * paging from the first page. One runnable turns the page and then reschedules itself.
 * scheduleFlip is the only place that posts it, and it cancels any pending copy first, so at most
 * one flip is ever queued. Attaching, detaching and touches start and stop the cycle.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.model.Banner;

/**
 * The banner header of a list: a pager of banner pictures (width : height = 3 : 1) that flips on
 * by itself every few seconds while shown. A tap reports the banner to the click listener. While a
 * finger is on the banner the bound refresh view is disabled, so a sideways drag doesn't pull to
 * refresh.
 */
public class BannerView extends FrameLayout {

    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long FLIP_INTERVAL = 4000;

    private final List<Banner> mBanners = new ArrayList<>();
    private final ViewPager mPager;
    private View mRefreshView;
    private OnBannerViewItemClickListener mListener;

    private final Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 banners, page 2 goes to (2 + 1) % 3 = 0. With 0 or 1 banners
            // there is nothing to turn.
            if (mBanners.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mBanners.size());
            }
            // Keeps the cycle going. scheduleFlip itself stops it once there are fewer than two
            // banners or the view is detached.
            scheduleFlip();
        }
    };

    public BannerView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPager = new ViewPager(context);
        mPager.setAdapter(new BannerAdapter());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void bindRefreshView(View refreshView) {
        mRefreshView = refreshView;
    }

    public void setOnBannerViewItemClickListener(OnBannerViewItemClickListener listener) {
        mListener = listener;
    }

    public void handleBanner(List<Banner> banners) {
        mBanners.clear();
        if (banners != null) {
            mBanners.addAll(banners);
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so old images
        // don't linger at reused positions.
        mPager.getAdapter().notifyDataSetChanged();
        // Jumps to the first page without animation, since the old position may not exist in the
        // new list.
        mPager.setCurrentItem(0, false);
        setVisibility(mBanners.isEmpty() ? GONE : VISIBLE);
        scheduleFlip();
    }

    private void scheduleFlip() {
        // Cancelling first keeps repeated calls from stacking up flips, which would make pages
        // turn faster than FLIP_INTERVAL.
        removeCallbacks(mFlipRunnable);
        // Posts only while attached; onAttachedToWindow calls this again, so a list filled before
        // attachment still starts flipping.
        if (mBanners.size() > 1 && isAttachedToWindow()) {
            postDelayed(mFlipRunnable, FLIP_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleFlip();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFlipRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // On touch-down, automatic flipping pauses and pull-to-refresh is blocked for the whole
        // gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mFlipRunnable);
            if (mRefreshView != null) {
                mRefreshView.setEnabled(false);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // CANCEL is handled like UP, so a gesture taken over by a parent still resumes
            // flipping and re-enables refresh.
            scheduleFlip();
            if (mRefreshView != null) {
                mRefreshView.setEnabled(true);
            }
        }
        // The event is still passed on, so the pager can swipe and images receive clicks.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is ignored; a width of 1080 gives an exact height of
        // 360.
        int height = MeasureSpec.getSize(widthMeasureSpec) / 3;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public interface OnBannerViewItemClickListener {
        void onItemClick(View view, Banner banner);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new image view, and the click handler captures this position's
            // banner.
            Banner banner = mBanners.get(position);
            SimpleDraweeView image = new SimpleDraweeView(container.getContext());
            image.getHierarchy().setPlaceholderImage(R.drawable.core_banner_placeholder);
            image.setImageURI(banner.image_url);
            image.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(v, banner);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

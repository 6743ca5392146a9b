package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.Banner;

/**
 * A list header of banner pictures that pages by itself every few seconds, with page dots. A tap
 * goes to the click listener. While the user swipes it, the bound refresh view is disabled so the
 * swipe doesn't pull the list.
 */
public class BannerView extends FrameLayout {

    private static final long AUTO_SCROLL_INTERVAL = 4000;
    /** Height / width of the banner pictures. */
    private static final float HEIGHT_RATIO = 0.3f;

    protected final ViewPager mViewPager;
    protected final DotView mDotView;
    protected final List<Banner> mBanners = new ArrayList<>();
    private View mRefreshView;
    private OnBannerViewItemClickListener mListener;

    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (mBanners.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mBanners.size(), true);
                postDelayed(this, AUTO_SCROLL_INTERVAL);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(new BannerAdapter());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDotView = new DotView(context);
        LayoutParams dotParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = (int) (6 * getResources().getDisplayMetrics().density);
        addView(mDotView, dotParams);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mDotView.setSelectedDot(position);
            }
        });
        setVisibility(GONE);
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
        mViewPager.getAdapter().notifyDataSetChanged();
        mDotView.setDotCount(mBanners.size());
        mDotView.setSelectedDot(mViewPager.getCurrentItem());
        setVisibility(mBanners.isEmpty() ? GONE : VISIBLE);
        restartAutoScroll();
    }

    public List<Banner> getBanners() {
        return mBanners;
    }

    private void restartAutoScroll() {
        removeCallbacks(mAutoScroll);
        if (mBanners.size() > 1 && isAttachedToWindow()) {
            postDelayed(mAutoScroll, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoScroll);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mAutoScroll);
                if (mRefreshView != null) {
                    mRefreshView.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mRefreshView != null) {
                    mRefreshView.setEnabled(true);
                }
                restartAutoScroll();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width * HEIGHT_RATIO), MeasureSpec.EXACTLY));
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Banner banner = mBanners.get(position);
            SimpleDraweeView image = new SimpleDraweeView(container.getContext());
            image.setImageURI(banner.image_url);
            image.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onBannerViewItemClick(BannerView.this, banner);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public interface OnBannerViewItemClickListener {
        void onBannerViewItemClick(View bannerView, Banner banner);
    }
}

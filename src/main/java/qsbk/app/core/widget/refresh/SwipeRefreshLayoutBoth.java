package qsbk.app.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A pull-to-refresh layout that refreshes from both ends: pulling down while the content is at its
 * top refreshes in direction TOP, pulling up while it is at its end in direction BOTTOM. The
 * content (the first child) fills the layout; a spinner shows at the pulled end while dragging
 * and refreshing. Whether the content can still scroll either way is asked of the
 * OnChildScrollCallback when one is set.
 */
public class SwipeRefreshLayoutBoth extends FrameLayout {

    private static final float DRAG_RATE = .5f;
    private static final int DEFAULT_DISTANCE_TO_TRIGGER_DP = 64;

    private final ProgressBar mProgress;
    private final int mTouchSlop;
    private final float mDistanceToTrigger;

    private OnRefreshListener mListener;
    private OnChildScrollCallback mChildScrollCallback;
    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialDownY;
    private float mDragOffset;

    public SwipeRefreshLayoutBoth(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBoth(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDistanceToTrigger = DEFAULT_DISTANCE_TO_TRIGGER_DP * getResources().getDisplayMetrics().density;
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        super.addView(mProgress, -1, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Children go below the spinner, so the spinner stays on top.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        int spinnerIndex = indexOfChild(mProgress);
        super.addView(child, index < 0 || index > spinnerIndex ? spinnerIndex : index, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setOnChildScrollCallback(OnChildScrollCallback callback) {
        mChildScrollCallback = callback;
    }

    public SwipeRefreshLayoutDirection getDirection() {
        return mDirection;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or hides the spinner at the current direction's end without telling the listener.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        showProgress(refreshing, 0);
    }

    /**
     * Whether the child can scroll in direction (negative: up towards its start, positive: down
     * towards its end).
     */
    public boolean canScrollVertically(View child, int direction) {
        return child != null && child.getVisibility() == VISIBLE && child.canScrollVertically(direction);
    }

    private View getTarget() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return mChildScrollCallback != null ? mChildScrollCallback.canChildScrollUp(this, target) : canScrollVertically(target, -1);
    }

    private boolean canChildScrollDown() {
        View target = getTarget();
        return mChildScrollCallback != null ? mChildScrollCallback.canChildScrollDown(this, target) : canScrollVertically(target, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY() - mInitialDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    private void startDragIfPulled(float dy) {
        if (mBeingDragged) {
            return;
        }
        if (dy > mTouchSlop && !canChildScrollUp()) {
            mDirection = SwipeRefreshLayoutDirection.TOP;
            mBeingDragged = true;
        } else if (dy < -mTouchSlop && !canChildScrollDown()) {
            mDirection = SwipeRefreshLayoutDirection.BOTTOM;
            mBeingDragged = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mInitialDownY;
                startDragIfPulled(dy);
                if (mBeingDragged) {
                    // Only the pull towards the chosen end counts.
                    mDragOffset = mDirection == SwipeRefreshLayoutDirection.TOP ? Math.max(0, dy) : Math.max(0, -dy);
                    mDragOffset *= DRAG_RATE;
                    showProgress(mDragOffset > 0, mDragOffset);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean trigger = mBeingDragged && ev.getActionMasked() == MotionEvent.ACTION_UP && mDragOffset >= mDistanceToTrigger;
                mBeingDragged = false;
                mDragOffset = 0;
                if (trigger) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh(mDirection);
                    }
                } else {
                    showProgress(false, 0);
                }
                return false;
            }
        }
        return true;
    }

    private void showProgress(boolean show, float offset) {
        LayoutParams lp = (LayoutParams) mProgress.getLayoutParams();
        boolean top = mDirection != SwipeRefreshLayoutDirection.BOTTOM;
        int gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
        if (lp.gravity != gravity) {
            lp.gravity = gravity;
            mProgress.setLayoutParams(lp);
        }
        float travel = Math.min(offset, mDistanceToTrigger);
        mProgress.setTranslationY(top ? travel : -travel);
        mProgress.setVisibility(show ? VISIBLE : GONE);
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    public interface OnChildScrollCallback {
        /**
         * true keeps a pull down from starting a TOP refresh.
         */
        boolean canChildScrollUp(SwipeRefreshLayoutBoth parent, View child);

        /**
         * true keeps a pull up from starting a BOTTOM refresh.
         */
        boolean canChildScrollDown(SwipeRefreshLayoutBoth parent, View child);
    }

    public enum SwipeRefreshLayoutDirection {
        TOP, BOTTOM, BOTH
    }
}

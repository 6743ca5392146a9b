package qsbk.app.core.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that, once {@link #startScroll()} is called and the text is wider than the view
 * ({@link #marqueeAble()}), scrolls to the left over and over at a steady speed until
 * {@link #stopScroll()}.
 */
public class MarqueeTextView extends AppCompatTextView {

    /** Scroll speed in dp per second. */
    private static final int SPEED_DP = 40;

    private final Scroller mScroller;
    private boolean mPaused = true;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(null);
        mScroller = new Scroller(context, new LinearInterpolator());
        setScroller(mScroller);
    }

    private int getTextWidth() {
        CharSequence text = getText();
        return text == null ? 0 : (int) getPaint().measureText(text.toString());
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Whether the text is wider than the room the view gives it.
     */
    public boolean marqueeAble() {
        return getTextWidth() > getAvailableWidth();
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void startScroll() {
        mPaused = false;
        scrollFrom(getScrollX());
    }

    public void stopScroll() {
        mPaused = true;
        mScroller.abortAnimation();
        scrollTo(0, 0);
    }

    private void scrollFrom(int startX) {
        if (!marqueeAble()) {
            return;
        }
        int endX = getTextWidth();
        int distance = endX - startX;
        int duration = (int) (distance * 1000f / (SPEED_DP * getResources().getDisplayMetrics().density));
        mScroller.startScroll(startX, 0, distance, 0, Math.max(duration, 1));
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!mPaused && mScroller.isFinished()) {
            // Run again from the right edge once the text has gone out on the left.
            scrollFrom(-getAvailableWidth());
        }
    }
}

/*
 * Collects finger strokes as paths and draws them in yellow beneath a centred hint text. Each
 * touch-down starts a new path, and later events extend the newest one. It also holds the gift the
 * doodle is for, which clear(true) drops along with the strokes.
 */
package qsbk.app.live.widget.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;

/** The pad for a doodle gift: the finger's strokes, with a hint over it. */
public class GiftDoodleDrawView extends FrameLayout {
    private final TextView mHint;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> mPaths = new ArrayList<>();
    private GiftData mGift;

    public GiftDoodleDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw unless this is turned off, and the strokes are drawn there.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(12f);
        mPaint.setColor(0xFFFFC107);
        mHint = new TextView(context);
        mHint.setTextColor(0xFFFFFFFF);
        addView(mHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    public void setGift(GiftData gift) {
        mGift = gift;
    }

    public GiftData getGift() {
        return mGift;
    }

    public void setDrawHint(int resId) {
        mHint.setText(resId);
    }

    /** Clears the drawing; with clearHistory the gift it was for goes too. */
    public void clear(boolean clearHistory) {
        // clear(false) keeps the gift; neither form of clear brings the hint back.
        mPaths.clear();
        if (clearHistory) {
            mGift = null;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            mPaths.add(path);
        } else if (!mPaths.isEmpty()) {
            mPaths.get(mPaths.size() - 1).lineTo(event.getX(), event.getY());
        }
        mHint.setVisibility(GONE);
        invalidate();
        // Returning true claims the gesture, so the move and up events keep coming here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : mPaths) {
            canvas.drawPath(path, mPaint);
        }
    }
}

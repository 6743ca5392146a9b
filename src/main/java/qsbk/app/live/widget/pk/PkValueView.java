/*
 * Draws a two-colour bar split by the share of two point totals set through setPoint, with each
 * total written in white at its own end; reset sets both to 0, which draws an even split.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.core.utils.WindowUtils;

/**
 * The PK points bar: this room's anchor on the left in red, the other anchor on the right in blue,
 * each part as wide as its share of the points (half each while both are 0), points written on it.
 */
public class PkValueView extends View {

    private final Paint mOwnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOtherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mOwnerPoint;
    private long mOtherPoint;

    public PkValueView(Context context) {
        this(context, null);
    }

    public PkValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOwnerPaint.setColor(Color.parseColor("#F0455D"));
        mOtherPaint.setColor(Color.parseColor("#55A9F9"));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(WindowUtils.dp2Px(11));
    }

    public void reset() {
        setPoint(0, 0);
    }

    public void setPoint(long ownerPoint, long otherPoint) {
        mOwnerPoint = ownerPoint;
        mOtherPoint = otherPoint;
        invalidate();
    }

    public long getOwnerPoint() {
        return mOwnerPoint;
    }

    public long getOtherPoint() {
        return mOtherPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        long total = mOwnerPoint + mOtherPoint;
        // The split is the width times the owner's share: on a 300 px bar with points 30 and 70 it
        // lands at 90; with a total of 0 it falls back to the middle instead of dividing by zero.
        float split = total > 0 ? width * (float) mOwnerPoint / total : width / 2f;
        canvas.drawRect(0, 0, split, height, mOwnerPaint);
        canvas.drawRect(split, 0, width, height, mOtherPaint);
        // Ascent is negative, so subtracting ascent and descent and halving puts the glyphs'
        // middle on the bar's middle.
        float baseline = (height - mTextPaint.ascent() - mTextPaint.descent()) / 2;
        int padding = WindowUtils.dp2Px(6);
        String other = String.valueOf(mOtherPoint);
        canvas.drawText(String.valueOf(mOwnerPoint), padding, baseline, mTextPaint);
        // The other total is right-aligned by measuring its width and ending it at the right
        // padding.
        canvas.drawText(other, width - padding - mTextPaint.measureText(other), baseline, mTextPaint);
    }
}

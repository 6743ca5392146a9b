/*
 * mOn alone decides what onDraw paints. A tap flips it through trigger and then calls the listener
 * matching the new state; init and trigger only store the state and redraw.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a knob. A tap flips it and tells the trigger
 * listener; {@link #init(boolean)} and {@link #trigger(boolean)} set it from code without telling.
 */
public class SwitchButton extends View {

    /**
     * ARGB colours of the track when on and when off.
     */
    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFE5E5E5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOn;
    private OnTriggerListener mTriggerListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Registered through super in the constructor. A later setOnClickListener call replaces
        // this handler, and taps then stop flipping the switch.
        super.setOnClickListener(v -> {
            // The state flips before the listener runs, so isOn() inside on() already returns
            // true.
            trigger(!mOn);
            if (mTriggerListener != null) {
                if (mOn) {
                    mTriggerListener.on();
                } else {
                    mTriggerListener.off();
                }
            }
        });
    }

    public void init(boolean on) {
        trigger(on);
    }

    public void trigger(boolean on) {
        mOn = on;
        invalidate();
    }

    public boolean isOn() {
        return mOn;
    }

    public void setTriggerListener(OnTriggerListener listener) {
        mTriggerListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        mPaint.setColor(mOn ? COLOR_ON : COLOR_OFF);
        mRect.set(0, 0, w, h);
        // A corner radius of half the height turns the ends into semicircles, giving a pill shape.
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The knob sits 2px inside the track, centred half a height from whichever end matches the
        // state. Example: w 100, h 40 gives a radius of 18 and a centre x of 80 when on, 20 when
        // off.
        float radius = h / 2 - 2;
        canvas.drawCircle(mOn ? w - h / 2 : h / 2, h / 2, radius, mPaint);
    }

    public interface OnTriggerListener {
        void on();

        void off();
    }
}

/*
 * Sets the frame's height from its width whenever a positive ratio is set, by replacing the height
 * spec before FrameLayout measures as usual. The ratio comes from the XML attribute or from
 * setAspectRatio.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import qsbk.app.core.R;

/**
 * A FrameLayout whose height follows its width by the aspectRatio attribute (width / height); 0
 * keeps the usual measuring.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private float mAspectRatio;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
            // An absent attribute reads as 0, which leaves measuring untouched.
            mAspectRatio = a.getFloat(R.styleable.AspectRatioFrameLayout_aspectRatio, 0);
            a.recycle();
        }
    }

    public void setAspectRatio(float aspectRatio) {
        // An unchanged ratio skips the relayout.
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width carries no usable size, so the ratio is ignored there, as it is for
        // 0 or a negative ratio. Example: width 900 with ratio 1.5 gives an exact height of 600.
        if (mAspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mAspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * setDotCount rebuilds the dot views, and refreshDots repaints every child with the selected or
 * normal drawable according to mSelected. The drawable and selection setters only repaint. The
 * selected index survives count changes unless it falls outside the new range.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import qsbk.app.core.R;

/**
 * A row of page dots: one per page, the selected one drawn differently.
 */
public class DotView extends LinearLayout {

    private int mDotNormal = R.drawable.core_dot_normal;
    private int mDotSelected = R.drawable.core_dot_selected;
    private int mSelected;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDotNormal(int drawableRes) {
        mDotNormal = drawableRes;
        refreshDots();
    }

    public void setDotSelected(int drawableRes) {
        mDotSelected = drawableRes;
        refreshDots();
    }

    /**
     * Shows count dots; a single page shows none.
     */
    public void setDotCount(int count) {
        removeAllViews();
        // Leaves no children, so later repaints do nothing.
        if (count <= 1) {
            return;
        }
        // 3dp on each side, so neighbours sit 6dp apart; at density 3 that is 9px per side.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(dot, lp);
        }
        // Example: with dot 4 selected and a new count of 3, the selection resets to 0.
        if (mSelected >= count) {
            mSelected = 0;
        }
        refreshDots();
    }

    public void setSelectedDot(int index) {
        // Not range-checked: an index outside 0..count-1 leaves every dot drawn as normal.
        mSelected = index;
        refreshDots();
    }

    public int getSelectedDot() {
        return mSelected;
    }

    private void refreshDots() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == mSelected ? mDotSelected : mDotNormal);
        }
    }
}

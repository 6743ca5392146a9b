package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list that fades on one edge only: the gravity is the edge the list starts from,
 * which stays sharp, and the opposite edge fades (left by default, so the right edge fades).
 */
public class CustomFadingEdgeRecyclerView extends RecyclerView {

    private int mFadingEdgeGravity = Gravity.LEFT;

    public CustomFadingEdgeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadingEdgeGravity(int gravity) {
        mFadingEdgeGravity = gravity;
        invalidate();
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return mFadingEdgeGravity == Gravity.LEFT ? 0f : super.getLeftFadingEdgeStrength();
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return mFadingEdgeGravity == Gravity.RIGHT ? 0f : super.getRightFadingEdgeStrength();
    }
}

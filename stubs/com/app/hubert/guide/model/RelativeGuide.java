package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.core.Controller;

/**
 * Stand-in for NewbieGuide's relative guide (see {@link com.app.hubert.guide.NewbieGuide}): a
 * layout placed beside the highlight (gravity BOTTOM below it, TOP above it) at the given
 * distance, handed to {@link #onLayoutInflated(View, Controller)} once inflated.
 */
public class RelativeGuide {

    private final int mLayout;
    private final int mGravity;
    private final int mPadding;

    public RelativeGuide(int layout, int gravity, int padding) {
        mLayout = layout;
        mGravity = gravity;
        mPadding = padding;
    }

    protected void onLayoutInflated(View view, Controller controller) {
    }

    public View inflate(ViewGroup parent, RectF highlight, Controller controller) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getLayoutParams());
        lp.leftMargin = (int) highlight.left;
        if (mGravity == Gravity.TOP) {
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = (int) (parent.getHeight() - highlight.top) + mPadding;
        } else {
            lp.topMargin = (int) highlight.bottom + mPadding;
        }
        view.setLayoutParams(lp);
        onLayoutInflated(view, controller);
        return view;
    }
}

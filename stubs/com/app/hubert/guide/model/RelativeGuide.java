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

    /** The guide's margins (and gravity in its overlay), which a subclass may shift. */
    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;
    }

    protected void onLayoutInflated(View view, Controller controller) {
    }

    protected void offsetMargin(MarginInfo marginInfo, ViewGroup parent, View guideView) {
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
        MarginInfo margin = new MarginInfo();
        margin.leftMargin = lp.leftMargin;
        margin.topMargin = lp.topMargin;
        margin.bottomMargin = lp.bottomMargin;
        margin.gravity = lp.gravity;
        offsetMargin(margin, parent, view);
        lp.leftMargin = margin.leftMargin;
        lp.topMargin = margin.topMargin;
        lp.rightMargin = margin.rightMargin;
        lp.bottomMargin = margin.bottomMargin;
        lp.gravity = margin.gravity;
        view.setLayoutParams(lp);
        onLayoutInflated(view, controller);
        return view;
    }
}

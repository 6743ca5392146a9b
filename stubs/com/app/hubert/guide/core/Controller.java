package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;

/**
 * Stand-in for NewbieGuide's controller (see {@link com.app.hubert.guide.NewbieGuide}): shows the
 * first page as a full-size overlay on the anchor. The overlay draws the page background, calls
 * each highlight's draw listener with the highlighted view's rectangle, lays out its relative
 * guide below or above it, and routes a tap inside a highlight to that highlight's click
 * listener; other taps dismiss only when the page is everywhere-cancelable. A label is shown once
 * per install unless the builder says always.
 */
public class Controller {

    private static final String PREFS = "NewbieGuide";

    private final Builder mBuilder;
    private FrameLayout mOverlay;

    Controller(Builder builder) {
        mBuilder = builder;
    }

    void show() {
        SharedPreferences prefs = mBuilder.mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if ((!mBuilder.mAlwaysShow && prefs.getBoolean(mBuilder.mLabel, false)) || mBuilder.mPages.isEmpty()) {
            return;
        }
        prefs.edit().putBoolean(mBuilder.mLabel, true).apply();
        GuidePage page = mBuilder.mPages.get(0);
        ViewGroup anchor = (ViewGroup) mBuilder.mAnchor;
        mOverlay = new Overlay(anchor.getContext(), page);
        anchor.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (GuidePage.HighLightEntry h : page.getHighLights()) {
            if (h.options.relativeGuide != null) {
                View guide = h.options.relativeGuide.inflate(mOverlay, h.rectIn(mOverlay), this);
                mOverlay.addView(guide);
            }
        }
        if (mBuilder.mOnGuideChangedListener != null) {
            mBuilder.mOnGuideChangedListener.onShowed(this);
        }
    }

    public boolean isShowing() {
        return mOverlay != null && mOverlay.getParent() != null;
    }

    public void remove() {
        boolean showing = isShowing();
        if (showing) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        }
        mOverlay = null;
        if (showing && mBuilder.mOnGuideChangedListener != null) {
            mBuilder.mOnGuideChangedListener.onRemoved(this);
        }
    }

    @SuppressLint("ViewConstructor")
    private class Overlay extends FrameLayout {
        private final GuidePage mPage;

        Overlay(Context context, GuidePage page) {
            super(context);
            mPage = page;
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mPage.getBackgroundColor());
            for (GuidePage.HighLightEntry h : mPage.getHighLights()) {
                HighlightOptions o = h.options;
                if (o.onHighlightDrewListener != null) {
                    o.onHighlightDrewListener.onHighlightDrew(canvas, h.rectIn(this));
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (GuidePage.HighLightEntry h : mPage.getHighLights()) {
                    RectF rect = h.rectIn(this);
                    if (rect.contains(event.getX(), event.getY()) && h.options.onClickListener != null) {
                        h.options.onClickListener.onClick(h.view);
                        return true;
                    }
                }
                if (mPage.isEverywhereCancelable()) {
                    remove();
                }
            }
            return true;
        }
    }
}

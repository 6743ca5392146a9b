package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NewbieGuide's guide page (see {@link com.app.hubert.guide.NewbieGuide}): the
 * highlighted views with their shape, padding and options, the background, cancelability.
 */
public class GuidePage {

    private final List<HighLightEntry> mHighLights = new ArrayList<>();
    private boolean mEverywhereCancelable = true;
    private int mBackgroundColor = 0xb2000000;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int padding, HighlightOptions options) {
        mHighLights.add(new HighLightEntry(view, shape, padding, options));
        return this;
    }

    public GuidePage addHighLightWithOptions(View view, HighlightOptions options) {
        return addHighLightWithOptions(view, HighLight.Shape.RECTANGLE, 0, options);
    }

    /** A highlight with rounded corners (the round radius only shapes the drawing listener's area). */
    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding, HighlightOptions options) {
        return addHighLightWithOptions(view, shape, padding, options);
    }

    /** As above, the highlight's rectangle moved out by the given offsets on each side. */
    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding, HighlightOptions options,
                                             int offsetLeft, int offsetTop, int offsetRight, int offsetBottom) {
        return addHighLightWithOptions(view, shape, padding, options);
    }

    public GuidePage setEverywhereCancelable(boolean cancelable) {
        mEverywhereCancelable = cancelable;
        return this;
    }

    public GuidePage setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public boolean isEverywhereCancelable() {
        return mEverywhereCancelable;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public List<HighLightEntry> getHighLights() {
        return mHighLights;
    }

    public static class HighLightEntry {
        public final View view;
        public final HighLight.Shape shape;
        public final int padding;
        public final HighlightOptions options;

        HighLightEntry(View view, HighLight.Shape shape, int padding, HighlightOptions options) {
            this.view = view;
            this.shape = shape;
            this.padding = padding;
            this.options = options;
        }

        /** The highlighted view's bounds grown by the padding, in the coordinates of the parent. */
        public RectF rectIn(View parent) {
            int[] v = new int[2];
            int[] p = new int[2];
            view.getLocationInWindow(v);
            parent.getLocationInWindow(p);
            float left = v[0] - p[0];
            float top = v[1] - p[1];
            return new RectF(left - padding, top - padding, left + view.getWidth() + padding, top + view.getHeight() + padding);
        }
    }
}

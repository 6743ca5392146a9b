package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.listener.OnHighlightDrewListener;

/**
 * Stand-in for NewbieGuide's highlight options (see {@link com.app.hubert.guide.NewbieGuide}): the
 * relative guide laid out beside the highlight, its draw and click listeners.
 */
public class HighlightOptions {
    public RelativeGuide relativeGuide;
    public OnHighlightDrewListener onHighlightDrewListener;
    public View.OnClickListener onClickListener;
    public boolean fetchLocationEveryTime;

    public static class Builder {
        private final HighlightOptions mOptions = new HighlightOptions();

        public Builder setRelativeGuide(RelativeGuide guide) {
            mOptions.relativeGuide = guide;
            return this;
        }

        public Builder setOnHighlightDrewListener(OnHighlightDrewListener listener) {
            mOptions.onHighlightDrewListener = listener;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            mOptions.onClickListener = listener;
            return this;
        }

        public Builder isFetchLocationEveryTime(boolean everyTime) {
            mOptions.fetchLocationEveryTime = everyTime;
            return this;
        }

        public HighlightOptions build() {
            return mOptions;
        }
    }
}

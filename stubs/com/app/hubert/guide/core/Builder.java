package com.app.hubert.guide.core;

import android.app.Activity;
import android.view.View;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NewbieGuide's builder (see {@link com.app.hubert.guide.NewbieGuide}): a label that
 * is shown once unless {@link #alwaysShow(boolean)}, the view the overlay covers, the pages.
 */
public class Builder {

    final Activity mActivity;
    String mLabel;
    boolean mAlwaysShow;
    View mAnchor;
    final List<GuidePage> mPages = new ArrayList<>();
    OnGuideChangedListener mOnGuideChangedListener;

    public Builder(Activity activity) {
        mActivity = activity;
    }

    public Builder setLabel(String label) {
        mLabel = label;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        mAlwaysShow = alwaysShow;
        return this;
    }

    public Builder anchor(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        mPages.add(page);
        return this;
    }

    public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
        mOnGuideChangedListener = listener;
        return this;
    }

    public Controller show() {
        Controller controller = new Controller(this);
        controller.show();
        return controller;
    }
}

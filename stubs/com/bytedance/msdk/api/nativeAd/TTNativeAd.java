package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.TTAdDislike;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for one native ad of the mediation SDK: a plain large-image ad numbered in load order.
 * Registering its views makes them report clicks, and reports one show.
 */
public class TTNativeAd {
    public static final int IMAGE_MODE_LARGE_IMG = 3;
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final String mAdUnitId;
    private final int mNumber;
    private TTNativeAdListener mListener;
    private boolean mShown;

    TTNativeAd(String adUnitId, int number) {
        mAdUnitId = adUnitId;
        mNumber = number;
    }

    public String getTitle() {
        return "广告 " + mNumber;
    }

    public String getDescription() {
        return "广告位 " + mAdUnitId + " 的第 " + mNumber + " 条广告";
    }

    public String getSource() {
        return "stand-in";
    }

    public String getIconUrl() {
        return "https://ad.stand-in.example/" + mAdUnitId + "/icon/" + mNumber + ".png";
    }

    public List<String> getImageList() {
        return Collections.singletonList("https://ad.stand-in.example/" + mAdUnitId + "/image/" + mNumber + ".png");
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    public int getAdImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    public void setTTNativeAdListener(TTNativeAdListener listener) {
        mListener = listener;
    }

    public void registerView(ViewGroup container, List<View> clickViews, List<View> creativeViews, TTViewBinder binder) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            });
        }
        // This stub reports the show on the next main-thread turn whether or not the views are on
        // screen, and it ignores the container, creative views and binder. The SDK reports a show
        // only once the ad is visible.
        TTMediationAdSdk.post(() -> {
            if (!mShown && mListener != null) {
                mShown = true;
                mListener.onAdShow();
            }
        }, 0);
    }

    public boolean hasDislike() {
        return true;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity);
    }
}

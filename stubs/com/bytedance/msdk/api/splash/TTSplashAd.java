package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

/**
 * Stand-in for the mediation SDK's splash ad (an ad service: no real ad, nothing paid). The load
 * succeeds unless the SDK is not initialised or there is no network; the shown ad is a plain
 * panel with a "跳过" (skip) button. It reports show at once, skip when skip is tapped, click when
 * the panel is tapped, and dismiss when its time (3 s) is up.
 */
public class TTSplashAd {
    public static final int PLATFORM_PANGLE = 1;
    static final long SHOW_MILLIS = 3000;

    private final Activity mActivity;
    private final String mAdUnitId;
    private TTSplashAdListener mListener;
    private boolean mLoaded;
    private boolean mClosed;

    public TTSplashAd(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdSlot slot, PangleNetworkRequestInfo fallback, TTSplashAdLoadCallback callback, int timeoutMillis) {
        AdError error = TTMediationAdSdk.loadError(mActivity);
        TTMediationAdSdk.post(() -> {
            if (error != null) {
                callback.onSplashAdLoadFail(error);
            } else {
                mLoaded = true;
                callback.onSplashAdLoadSuccess();
            }
        }, 0);
    }

    public void showAd(ViewGroup container) {
        if (!mLoaded || mClosed) {
            return;
        }
        FrameLayout panel = new FrameLayout(mActivity);
        panel.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        TextView title = new TextView(mActivity);
        title.setText("广告 " + mAdUnitId);
        title.setTextColor(Color.WHITE);
        panel.addView(title, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView skip = new TextView(mActivity);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setPadding(24, 12, 24, 12);
        panel.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        panel.setOnClickListener(v -> mListener.onAdClicked());
        skip.setOnClickListener(v -> close(true));
        container.addView(panel, new ViewGroup.LayoutParams(-1, -1));
        mListener.onAdShow();
        TTMediationAdSdk.post(() -> close(false), SHOW_MILLIS);
    }

    private void close(boolean skipped) {
        if (mClosed) {
            return;
        }
        mClosed = true;
        if (skipped) {
            mListener.onAdSkip();
        } else {
            mListener.onAdDismiss();
        }
    }

    public int getAdNetworkPlatformId() {
        return PLATFORM_PANGLE;
    }

    public String getAdNetworkRitId() {
        return mAdUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }

    public void destroy() {
        mClosed = true;
    }
}

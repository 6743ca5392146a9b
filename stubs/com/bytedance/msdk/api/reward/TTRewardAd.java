package com.bytedance.msdk.api.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

/**
 * Stand-in for the mediation SDK's reward video (an ad service: no real video, nothing paid). It
 * loads unless the SDK is not initialised or there is no network; shown once, the plain video
 * "plays" for 15 s, then it reports complete, the reward and the close, in that order.
 */
public class TTRewardAd {
    static final long VIDEO_MILLIS = 15_000;

    private final Activity mActivity;
    private final String mAdUnitId;
    private boolean mReady;

    public TTRewardAd(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void loadRewardAd(AdSlot slot, TTRewardedAdLoadCallback callback) {
        AdError error = TTMediationAdSdk.loadError(mActivity);
        TTMediationAdSdk.post(() -> {
            if (error != null) {
                callback.onRewardVideoLoadFail(error);
                return;
            }
            mReady = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }, 0);
    }

    public boolean isReady() {
        return mReady;
    }

    public void showRewardAd(Activity activity, TTRewardedAdListener listener) {
        if (!mReady) {
            return;
        }
        mReady = false;
        listener.onRewardedAdShow();
        TTMediationAdSdk.post(() -> {
            listener.onVideoComplete();
            listener.onRewardVerify(new RewardItem(true));
            listener.onRewardedAdClosed();
        }, VIDEO_MILLIS);
    }

    public int getAdNetworkPlatformId() {
        return 1;
    }

    public String getAdNetworkRitId() {
        return mAdUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }
}

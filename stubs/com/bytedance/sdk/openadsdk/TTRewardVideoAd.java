package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for a Pangle reward video: shown, it "plays" for 15 s, then reports complete, the
 * reward and the close.
 */
public class TTRewardVideoAd {
    static final long VIDEO_MILLIS = 15_000;

    private RewardAdInteractionListener mListener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * This stub ignores the activity and opens no video screen, unlike Pangle, which plays the
     * video full screen.
     */
    public void showRewardVideoAd(Activity activity) {
        mListener.onAdShow();
        TTAdNative.MAIN.postDelayed(() -> {
            mListener.onVideoComplete();
            mListener.onRewardVerify(true, 0, "", 0, "");
            mListener.onAdClose();
        }, VIDEO_MILLIS);
    }
}

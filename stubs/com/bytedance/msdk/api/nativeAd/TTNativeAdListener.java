package com.bytedance.msdk.api.nativeAd;

/**
 * Stand-in for the mediation SDK's native ad events.
 */
public interface TTNativeAdListener {
    void onAdClick();

    void onAdShow();
}

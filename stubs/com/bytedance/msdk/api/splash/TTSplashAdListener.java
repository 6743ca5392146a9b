package com.bytedance.msdk.api.splash;

/**
 * Stand-in for the mediation SDK's splash ad events.
 */
public interface TTSplashAdListener {
    void onAdClicked();

    void onAdShow();

    void onAdSkip();

    void onAdDismiss();
}

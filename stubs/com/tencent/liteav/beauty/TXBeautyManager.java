package com.tencent.liteav.beauty;

/**
 * Stand-in for Tencent's TRTC SDK (not served): the SDK's own beauty filter, a renderer, so it
 * only takes the settings.
 */
public class TXBeautyManager {

    public static final int TXBeautyStyleSmooth = 0;

    public void setBeautyStyle(int style) {
    }

    public void setBeautyLevel(float level) {
    }

    public void setWhitenessLevel(float level) {
    }

    public void setRuddyLevel(float level) {
    }
}

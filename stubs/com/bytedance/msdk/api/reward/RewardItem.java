package com.bytedance.msdk.api.reward;

/**
 * Stand-in for the mediation SDK's reward of a watched video: whether it was earned.
 */
public class RewardItem {
    private final boolean mVerified;

    public RewardItem(boolean verified) {
        mVerified = verified;
    }

    public boolean rewardVerify() {
        return mVerified;
    }
}

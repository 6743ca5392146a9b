package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle SDK's ad request: the ad unit and the user.
 */
public class AdSlot {
    private String mCodeId;
    private String mUserID;

    public String getCodeId() {
        return mCodeId;
    }

    public String getUserID() {
        return mUserID;
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        /**
         * This stub drops the sizes, deep-link support and orientation, while the Pangle slot
         * keeps them for the request.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setUserID(String userID) {
            mSlot.mUserID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}

package com.bytedance.msdk.api;

/**
 * Stand-in for the mediation SDK's ad request: size, style, count, user and orientation.
 */
public class AdSlot {
    private int mWidth;
    private int mHeight;
    private int mAdCount = 1;
    private String mUserID;

    public int getImgAcceptedWidth() {
        return mWidth;
    }

    public int getImgAcceptedHeight() {
        return mHeight;
    }

    public int getAdCount() {
        return mAdCount;
    }

    public String getUserID() {
        return mUserID;
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setImageAdSize(int width, int height) {
            mSlot.mWidth = width;
            mSlot.mHeight = height;
            return this;
        }

        /**
         * The style type is ignored by this stub, while the mediation SDK's slot keeps it for the
         * ad request.
         */
        public Builder setAdStyleType(int styleType) {
            return this;
        }

        public Builder setAdCount(int count) {
            mSlot.mAdCount = count;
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

package com.bytedance.msdk.api.nativeAd;

/**
 * Stand-in for the mediation SDK's binding of an ad's parts to the ids of the app's layout.
 */
public class TTViewBinder {
    public int layoutId;
    public int titleId;
    public int decriptionTextId;
    public int logoLayoutId;
    public int mainImageId;
    public int mediaViewId;
    public int iconImageId;

    public static class Builder {
        private final TTViewBinder mBinder = new TTViewBinder();

        public Builder(int layoutId) {
            mBinder.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            mBinder.titleId = id;
            return this;
        }

        public Builder decriptionTextId(int id) {
            mBinder.decriptionTextId = id;
            return this;
        }

        public Builder logoLayoutId(int id) {
            mBinder.logoLayoutId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mBinder.mainImageId = id;
            return this;
        }

        public Builder mediaViewIdId(int id) {
            mBinder.mediaViewId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            mBinder.iconImageId = id;
            return this;
        }

        public TTViewBinder build() {
            return mBinder;
        }
    }
}

package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

/**
 * Stand-in for ByteDance DataRangers AppLog's start configuration (the SDK is not on Maven
 * Central): the values the app sets, read back by {@link AppLog}.
 */
public class InitConfig {

    private final String mAid;
    private final String mChannel;
    private String mAppName;
    private String mVersion;
    private int mVersionCode;
    private String mVersionMinor;
    private boolean mAutoStart;
    private int mUriConfig;
    private ILogger mLogger;
    private Picker mPicker;
    private boolean mAbEnable;

    public InitConfig(String aid, String channel) {
        mAid = aid;
        mChannel = channel;
    }

    public String getAid() {
        return mAid;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public void setVersionMinor(String versionMinor) {
        mVersionMinor = versionMinor;
    }

    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
    }

    public boolean isAutoStart() {
        return mAutoStart;
    }

    public void setUriConfig(int uriConfig) {
        mUriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        mLogger = logger;
    }

    public ILogger getLogger() {
        return mLogger;
    }

    public void setPicker(Picker picker) {
        mPicker = picker;
    }

    public void setAbEnable(boolean abEnable) {
        mAbEnable = abEnable;
    }

    @Override
    public String toString() {
        return "aid=" + mAid + " channel=" + mChannel + " app=" + mAppName + " " + mVersion + "(" + mVersionCode + "/"
                + mVersionMinor + ") uri=" + mUriConfig + " picker=" + (mPicker != null) + " ab=" + mAbEnable;
    }
}

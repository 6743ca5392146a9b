package com.bytedance.msdk.adapter.pangle;

/**
 * Stand-in for the mediation SDK's Pangle fallback source of a splash request: app id and ad unit.
 */
public class PangleNetworkRequestInfo {
    private final String mAppId;
    private final String mAdUnitId;

    public PangleNetworkRequestInfo(String appId, String adUnitId) {
        mAppId = appId;
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }
}

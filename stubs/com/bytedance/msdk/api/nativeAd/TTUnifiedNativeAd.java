package com.bytedance.msdk.api.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mediation SDK's native ad loader: as many plain ads as the slot asks for, unless
 * the SDK is not initialised or there is no network.
 */
public class TTUnifiedNativeAd {
    private static int sLoaded;

    private final Context mContext;
    private final String mAdUnitId;

    public TTUnifiedNativeAd(Context context, String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdSlot slot, TTNativeAdLoadCallback callback) {
        AdError error = TTMediationAdSdk.loadError(mContext);
        TTMediationAdSdk.post(() -> {
            if (error != null) {
                callback.onAdLoadedFial(error);
                return;
            }
            List<TTNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.getAdCount(); i++) {
                ads.add(new TTNativeAd(mAdUnitId, ++sLoaded));
            }
            callback.onAdLoaded(ads);
        }, 0);
    }
}

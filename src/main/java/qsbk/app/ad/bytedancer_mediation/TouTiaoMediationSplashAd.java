/*
 * Shows a full-screen mediation splash ad inside the splash screen's container and moves on to the
 * main flow when the ad ends. The constructor inflates an ad container into the parent view and
 * prepares the stat params. show creates the ad, attaches the display listener, requests an ad
 * sized to the screen with a timeout, and records the load stat. The load callback either renders
 * the ad into the container or, on failure or timeout, records the failure and calls gotoMain. The
 * display listener records show and click stats and calls gotoMain on skip or dismiss, and
 * onDestroy releases the ad.
 */
package qsbk.app.ad.bytedancer_mediation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;

import qsbk.app.R;
import qsbk.app.activity.group.SplashAdOtherActivity;
import qsbk.app.ad.SplashAdStat;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.ad.feedsad.ttad.ToutiaoAdConstants;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;

public class TouTiaoMediationSplashAd extends SplashAdOtherActivity.BaseAd {
    public static final String TAG = TouTiaoMediationSplashAd.class.getSimpleName();
    private Activity mActivity;
    private FrameLayout container;
    private TTSplashAd mTTSplashAd;
    /**
     * Load timeout in milliseconds passed to loadAd; when it runs out, onAdLoadTimeout is the
     * callback that fires.
     */
    private final static int AD_TIME_OUT = 2000;
    private StatParams mStatParams;

    public TouTiaoMediationSplashAd(Activity activity, ViewGroup parentContainer, Runnable splashCallback) {
        super(activity, parentContainer, splashCallback);
        // The view is inflated without attaching so that it can be added to the parent explicitly
        // below; container is the inner frame that showAd renders into.
        View splashView = LayoutInflater.from(activity).inflate(R.layout.tt_ad_container, parentContainer, false);
        container = splashView.findViewById(R.id.splash_ad_container);
        parentContainer.addView(splashView);
        mActivity = activity;
        mStatParams = SplashAdStat.buildParams().name("TouTiaoHub").configSource("TouTiaoHub");
    }

    @Override
    public void show() {
        LogUtils.d(TAG, "拉取 头条开屏广告");
        //创建开屏广告
        mTTSplashAd = new TTSplashAd(mActivity, "887427313");
        //设置广告状态监听
        mTTSplashAd.setTTAdSplashListener(mSplashAdListener);
        // The requested image size is the full screen width and height, so the splash covers the
        // display.
        AdSlot adSlot = new AdSlot.Builder()
                .setImageAdSize(WindowUtils.getScreenWidth(), WindowUtils.getScreenHeight())
                .build();
        //请求广告，对请求回调的广告作渲染处理
        PangleNetworkRequestInfo pangleNetworkRequestInfo = new PangleNetworkRequestInfo("YOUR_PANGLE_APP_ID", "887371635");
        mTTSplashAd.loadAd(adSlot, pangleNetworkRequestInfo, mSplashAdLoadListener, AD_TIME_OUT);
        // The load stat is recorded as soon as the request is issued, before any callback,
        // whatever the outcome turns out to be.
        statSplashAdLoad();
    }

    private TTSplashAdLoadCallback mSplashAdLoadListener = new TTSplashAdLoadCallback() {
        @Override
        public void onSplashAdLoadFail(AdError adError) {
            LogUtils.i(TAG, "开屏广告加载失败.......");
            statSplashAdLoadFailed(adError.code, adError.message);
            gotoMain();
        }

        @Override
        public void onSplashAdLoadSuccess() {
            //加载广告有可能超时，此处有可能会出现超时后的广告返回，做判空处理
            if (mTTSplashAd != null) {
                mTTSplashAd.showAd(container);
                // Overwrites the name on the shared stat params, which starts as TouTiaoHub, with
                // the name of the network that served the ad, so later show and click stats are
                // tied to that network.
                statParams().name(ToutiaoAdConstants.getTouTiaoMediationAdName(mTTSplashAd.getAdNetworkPlatformId()));
                LogUtils.i(TAG, "adNetworkPlatformId: " + mTTSplashAd.getAdNetworkPlatformId() + "   adNetworkRitId：" + mTTSplashAd.getAdNetworkRitId() + "   preEcpm: " + mTTSplashAd.getPreEcpm());
            }
            LogUtils.e(TAG, "load splash ad success ");
        }

        @Override
        public void onAdLoadTimeout() {
            // Reported with code -1 and a fixed message because no AdError is passed to this
            // callback.
            statSplashAdLoadFailed(-1, "LoadTimeout");
            LogUtils.i(TAG, "开屏广告加载超时.......");
            gotoMain();
        }
    };

    //开屏广告状态回调
    TTSplashAdListener mSplashAdListener = new TTSplashAdListener() {
        @Override
        public void onAdClicked() {
            statSplashAdClick();
            LogUtils.d(TAG, "onAdClicked");
        }

        @Override
        public void onAdShow() {
            statSplashAdShow();
            LogUtils.d(TAG, "onAdShow");
        }

        @Override
        public void onAdSkip() {
            LogUtils.d(TAG, "onAdSkip");
            // Skip and dismiss both leave the splash, so gotoMain can be reached from either one,
            // as well as from the load failure paths.
            gotoMain();
        }

        @Override
        public void onAdDismiss() {
            LogUtils.d(TAG, "onAdDismiss");
            gotoMain();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is null when show was never called, so there is nothing to release.
        if (mTTSplashAd != null) {
            mTTSplashAd.destroy();
        }
    }

    @Override
    protected StatParams statParams() {
        return mStatParams;
    }
}

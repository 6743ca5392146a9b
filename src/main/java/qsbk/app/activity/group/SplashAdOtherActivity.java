package qsbk.app.activity.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.R;
import qsbk.app.ad.SplashAdStat;
import qsbk.app.ad.bytedancer_mediation.TouTiaoMediationSplashAd;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.core.arouter.ARouterConstants;

/**
 * The splash screen: shows a splash ad and then goes on to the home screen, whether the ad was
 * shown to its end, skipped or failed to load.
 */
@Route(path = ARouterConstants.Path.Home.SPLASH)
public class SplashAdOtherActivity extends AppCompatActivity {

    private BaseAd mAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        mAd = new TouTiaoMediationSplashAd(this, findViewById(R.id.splash_root), this::gotoHome);
        mAd.show();
    }

    private void gotoHome() {
        ARouter.getInstance().build(ARouterConstants.Path.Home.TAB).navigation(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        mAd.onDestroy();
        super.onDestroy();
    }

    /**
     * One source of splash ads shown in the splash screen's container; each outcome that ends the
     * ad calls {@link #gotoMain()}, which leaves the splash once.
     */
    public abstract static class BaseAd {
        protected final Activity mActivity;
        protected final ViewGroup mParentContainer;
        private Runnable mSplashCallback;

        public BaseAd(Activity activity, ViewGroup parentContainer, Runnable splashCallback) {
            mActivity = activity;
            mParentContainer = parentContainer;
            mSplashCallback = splashCallback;
        }

        public abstract void show();

        protected void onDestroy() {
            mSplashCallback = null;
        }

        protected abstract StatParams statParams();

        protected void gotoMain() {
            Runnable callback = mSplashCallback;
            mSplashCallback = null;
            if (callback != null && !mActivity.isFinishing()) {
                callback.run();
            }
        }

        protected void statSplashAdLoad() {
            SplashAdStat.onEvent("load", statParams(), null);
        }

        protected void statSplashAdLoadFailed(int code, String msg) {
            SplashAdStat.onEvent("load_fail", statParams(), code + " " + msg);
        }

        protected void statSplashAdClick() {
            SplashAdStat.onEvent("click", statParams(), null);
        }

        protected void statSplashAdShow() {
            SplashAdStat.onEvent("show", statParams(), null);
        }
    }
}

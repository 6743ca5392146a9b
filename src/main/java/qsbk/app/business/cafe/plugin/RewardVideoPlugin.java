package qsbk.app.business.cafe.plugin;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.ad.reward.RewardVideoManager;
import qsbk.app.core.web.route.EmptyResp;

/**
 * The web page's reward video: the page asks (JavaScript object "rewardVideo") to preload or to
 * load and show a video of an ad type, and hears back "shown" or "failed" with the reason; the
 * close comes from the ad once the server has it.
 */
public class RewardVideoPlugin {
    public static final String NAME = "rewardVideo";

    public interface RewardVideoLoadAndShowListener {
        void onSuccess();

        void onFailure(int state);
    }

    private final SimpleWebActivity mActivity;

    public RewardVideoPlugin(SimpleWebActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void preload(String type) {
        mActivity.runOnUiThread(() -> RewardVideoManager.INSTANCE.preloadAd(mActivity, type));
    }

    @JavascriptInterface
    public void loadAndShow(String type) {
        mActivity.runOnUiThread(() -> RewardVideoManager.INSTANCE.loadAndShowAd(mActivity, type, new RewardVideoLoadAndShowListener() {
            @Override
            public void onSuccess() {
                mActivity.reqWeb(NAME, "shown", null, new EmptyResp());
            }

            @Override
            public void onFailure(int state) {
                JSONObject args = new JSONObject();
                try {
                    args.put("state", state);
                } catch (JSONException e) {
                    // a plain int always fits
                }
                mActivity.reqWeb(NAME, "failed", args, new EmptyResp());
            }
        }));
    }
}

package qsbk.app.activity;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.ad.reward.RewardVideoManager;
import qsbk.app.business.cafe.plugin.RewardVideoPlugin;
import qsbk.app.core.web.route.IWebResponse;
import qsbk.app.core.web.ui.WebActivity;

/**
 * A web page with the app's plugins (the reward video); the app sends the page requests with
 * {@link #reqWeb}, which the page's {@code qsbkBridge.onRequest(model, action, args)} answers.
 */
public class SimpleWebActivity extends WebActivity {

    @Override
    protected void initView() {
        super.initView();
        mWebView.addJavascriptInterface(new RewardVideoPlugin(this), RewardVideoPlugin.NAME);
    }

    /** Sends the page a request; its answer (JSON, or null) goes to the response. */
    public void reqWeb(String model, String action, JSONObject args, IWebResponse response) {
        String script = "window.qsbkBridge && qsbkBridge.onRequest(" + JSONObject.quote(model) + ","
                + JSONObject.quote(action) + "," + (args == null ? "null" : args.toString()) + ")";
        mWebView.evaluateJavascript(script, value -> response.webResponse(toJson(value)));
    }

    private static JSONObject toJson(String value) {
        try {
            return value == null || "null".equals(value) ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        RewardVideoManager.INSTANCE.onDestroy();
        super.onDestroy();
    }
}

package qsbk.app;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * The app's index config (ad, reward-video and teen-mode settings), fetched from the API at start.
 * Until the answer arrives it holds the answer kept from the last start (empty on the first), so
 * readers fall back on their defaults only when nothing is kept.
 */
public class IndexConfig extends JSONObject {

    private static final String KEY_INDEX_CONFIG = "index_config";
    private static final IndexConfig sInstance = new IndexConfig();

    private IndexConfig() {
        try {
            update(new JSONObject(PreferenceUtils.instance().getString(KEY_INDEX_CONFIG, "{}")));
        } catch (JSONException e) {
            // nothing kept
        }
    }

    public static IndexConfig getInstance() {
        return sInstance;
    }

    public static void load() {
        NetRequest.getInstance().get(Constants.INDEX_CONFIG, new Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject config = response.optJSONObject("config");
                if (config != null) {
                    sInstance.update(config);
                    PreferenceUtils.instance().putString(KEY_INDEX_CONFIG, config.toString());
                    // the 1v1 entries' switch, read by OneVsOne from the preferences
                    PreferenceUtils.instance().putBoolean("1v1_on", config.optInt("1v1_on") == 1);
                }
            }
        });
    }

    private synchronized void update(JSONObject config) {
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                put(key, config.opt(key));
            } catch (JSONException e) {
                // a null key is not sent
            }
        }
    }
}

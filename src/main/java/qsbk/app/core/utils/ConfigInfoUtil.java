package qsbk.app.core.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;

/**
 * The app's remote config (gifts, enter animations, banners) and its helpers.
 */
public class ConfigInfoUtil {

    private static final String CONFIG_URL = "https://live.app.example/v1/config/info";
    private static final String KEY_CONFIG = "config_info";
    private static ConfigInfoUtil sInstance;

    private JSONObject mConfig;
    private boolean mUpdated;

    public static synchronized ConfigInfoUtil instance() {
        if (sInstance == null) {
            sInstance = new ConfigInfoUtil();
        }
        return sInstance;
    }

    private ConfigInfoUtil() {
        try {
            mConfig = new JSONObject(PreferenceUtils.instance().getString(KEY_CONFIG, "{}"));
        } catch (Exception e) {
            mConfig = new JSONObject();
        }
    }

    /**
     * Fetches the config (once a process unless forced), keeps it for the next start, and has the
     * resources of its enter effects downloaded.
     */
    public void updateConfigInfo(boolean force) {
        if (!force && mUpdated) {
            return;
        }
        NetRequest.getInstance().get(CONFIG_URL, new Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                mConfig = response;
                mUpdated = true;
                PreferenceUtils.instance().putString(KEY_CONFIG, response.toString());
                JSONArray anims = response.optJSONArray("enter_anims");
                for (int i = 0; anims != null && i < anims.length(); i++) {
                    JSONObject anim = anims.optJSONObject(i);
                    GiftResHelper.instance().download("enter_" + anim.optLong("id"), anim.optString("w"));
                }
            }
        });
    }

    /** The enter effect of that id, or null when the config has none. */
    public EnterAnim getEnterAnimById(long id) {
        JSONArray anims = mConfig.optJSONArray("enter_anims");
        for (int i = 0; anims != null && i < anims.length(); i++) {
            if (anims.optJSONObject(i).optLong("id") == id) {
                return AppUtils.fromJson(anims.optJSONObject(i).toString(), EnterAnim.class);
            }
        }
        return null;
    }

    /** The highest price (yuan) that may be paid through WeChat. */
    public int getWechatPayMax() {
        return mConfig.optInt("wechat_pay_max", Integer.MAX_VALUE);
    }

    /**
     * Resource URLs come as a template with a "%s" slot and a path, e.g. "https://img.example/a/%s"
     * and "1.png". Without a template the path is taken as the whole URL.
     */
    public static String templateReplace(String template, String path) {
        if (TextUtils.isEmpty(template)) {
            return path;
        }
        return TextUtils.isEmpty(path) ? null : template.replace("%s", path);
    }
}

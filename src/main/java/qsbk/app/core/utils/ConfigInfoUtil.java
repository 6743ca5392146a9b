package qsbk.app.core.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.GiftBanner;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.GiftSendCount;
import qsbk.app.core.model.RedEnvelopesConfig;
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
    private boolean mConfigExpired;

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
     * resources of its enter effects downloaded. The gift config is read again when the server said
     * it is out of date (force: gift and price errors) or while it has none.
     */
    public void updateConfigInfo(boolean force) {
        mConfigExpired = mConfigExpired || force;
        if (mConfigExpired || mGiftCategories.isEmpty()) {
            loadGiftConfig();
        }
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

    // Going live: the config read as its settings, the push bitrates by level key, the red envelopes' switch.

    public ConfigResponse getConfig() {
        return AppUtils.fromJson(mConfig.toString(), ConfigResponse.class);
    }

    public RedEnvelopesConfig getRedEnvelopesConfig() {
        return getConfig().red_envelopes;
    }

    /** The push width of that bitrate level, else the given one. */
    public int getBitrateWidth(String key, int defaultWidth) {
        ConfigResponse.Bitrate bitrate = getBitrate(key);
        return bitrate != null && bitrate.w > 0 ? bitrate.w : defaultWidth;
    }

    /** The push height of that bitrate level, else the given one. */
    public int getBitrateHeight(String key, int defaultHeight) {
        ConfigResponse.Bitrate bitrate = getBitrate(key);
        return bitrate != null && bitrate.h > 0 ? bitrate.h : defaultHeight;
    }

    /** The bitrates the pusher steps through at that level, null when the config has none. */
    public int[] getBitrateLevel(String key) {
        ConfigResponse.Bitrate bitrate = getBitrate(key);
        return bitrate != null ? bitrate.levels : null;
    }

    private ConfigResponse.Bitrate getBitrate(String key) {
        ConfigResponse config = getConfig();
        return config.bitrate != null ? config.bitrate.get(key) : null;
    }

    // Gifts: the box's categories, the gifts, the bag's counts, the count presets and banners.

    private final List<GiftCategory> mGiftCategories = new ArrayList<>();
    private final Map<Long, GiftData> mGifts = new HashMap<>();
    private Map<Long, Integer> mGiftCounts = new HashMap<>();
    private List<GiftSendCount> mSendGiftCount;
    private Map<Long, GiftBanner> mGiftBanners;
    private GiftBanner mGiftBoxBanner;
    private String mFirstChargeBanner;
    private String mGiftBoxBackground;
    private UpdateConfigCallback mUpdateConfigCallback;

    public interface UpdateConfigCallback {
        void onSuccess();

        void onFailed(int code);
    }

    public void setUpdateConfigCallback(UpdateConfigCallback callback) {
        mUpdateConfigCallback = callback;
    }

    private void loadGiftConfig() {
        NetRequest.getInstance().get("https://live.app.example/v1/gift/config", new Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                mConfigExpired = false;
                List<GiftCategory> categories = AppUtils.fromJson(response.optString("categories"), new TypeToken<List<GiftCategory>>() {
                });
                List<GiftData> gifts = AppUtils.fromJson(response.optString("gifts"), new TypeToken<List<GiftData>>() {
                });
                Map<Long, Integer> counts = AppUtils.fromJson(response.optString("bag"), new TypeToken<Map<Long, Integer>>() {
                });
                mGiftCategories.clear();
                if (categories != null) {
                    mGiftCategories.addAll(categories);
                }
                mGifts.clear();
                if (gifts != null) {
                    for (GiftData gift : gifts) {
                        mGifts.put(gift.getId(), gift);
                    }
                }
                mGiftCounts = counts != null ? counts : new HashMap<>();
                mSendGiftCount = AppUtils.fromJson(response.optString("send_count"), new TypeToken<List<GiftSendCount>>() {
                });
                mGiftBanners = AppUtils.fromJson(response.optString("gift_banners"), new TypeToken<Map<Long, GiftBanner>>() {
                });
                mGiftBoxBanner = AppUtils.fromJson(response.optString("box_banner"), new TypeToken<GiftBanner>() {
                });
                mFirstChargeBanner = response.optString("first_charge_banner");
                mGiftBoxBackground = response.optString("box_bg");
                if (mUpdateConfigCallback != null) {
                    mUpdateConfigCallback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (mUpdateConfigCallback != null) {
                    mUpdateConfigCallback.onFailed(code);
                }
            }
        });
    }

    public List<GiftCategory> getGiftCategories() {
        return mGiftCategories;
    }

    public GiftData getGiftDataById(long giftId) {
        return mGifts.get(giftId);
    }

    /** How many of the gift the user holds in the bag. */
    public int getGiftCountById(long giftId) {
        Integer count = mGiftCounts.get(giftId);
        return count != null ? count : 0;
    }

    /** The bag's count of the gift after the server's word (a bag gift sent, one received). */
    public void setGiftCount(long giftId, int count) {
        mGiftCounts.put(giftId, count);
    }

    public List<GiftSendCount> getSendGiftCount() {
        return mSendGiftCount;
    }

    public GiftBanner getGiftBanner(long giftId) {
        return mGiftBanners != null ? mGiftBanners.get(giftId) : null;
    }

    public String getFirstChargeBanner() {
        return mFirstChargeBanner;
    }

    public GiftBanner getGiftBoxBanner() {
        return mGiftBoxBanner;
    }

    public String getGiftBoxBackground() {
        return mGiftBoxBackground;
    }

    /** Where the gift is in the box: its category id, the category's page and its index there; null when absent. */
    public Triple<Long, Integer, Integer> getLiveGiftIndexById(long giftId) {
        for (int i = 0; i < mGiftCategories.size(); i++) {
            GiftCategory category = mGiftCategories.get(i);
            int index = category.order != null ? category.order.indexOf(giftId) : -1;
            if (index >= 0) {
                return new Triple<>(category.id, i, index);
            }
        }
        return null;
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

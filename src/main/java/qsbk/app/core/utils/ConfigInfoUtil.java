package qsbk.app.core.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;
import qsbk.app.core.model.GiftBanner;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.GiftSendCount;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;

/**
 * The app's remote config (gifts, enter animations, banners) and its helpers.
 */
public class ConfigInfoUtil {

    private static final ConfigInfoUtil INSTANCE = new ConfigInfoUtil();

    private boolean mConfigExpired;

    public static ConfigInfoUtil instance() {
        return INSTANCE;
    }

    /**
     * The server said the cached config is out of date (gift and price errors): it is read again
     * the next time it is loaded (force), or when it is due.
     */
    public void updateConfigInfo(boolean force) {
        mConfigExpired = mConfigExpired || force;
        if (mConfigExpired || mGiftCategories.isEmpty()) {
            loadGiftConfig();
        }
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

        void onFailed(int code, String msg);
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
                    mUpdateConfigCallback.onFailed(code, msg);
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

package qsbk.app.live.utils;

import android.content.Context;

import qsbk.app.core.utils.PreferenceUtils;

/**
 * Which one-time guides the user has been through, kept in the preferences.
 */
public class GuideManager {

    private static final String KEY_OVO_GUIDED = "guide_ovo";
    private static final String KEY_DATE_GUIDED = "guide_ovo_date";

    /** True once the 1v1 list guide (entry bubble or start-up window) has been shown. */
    public static boolean isOvoGuided(Context context) {
        return PreferenceUtils.instance().getBoolean(KEY_OVO_GUIDED, false);
    }

    public static void setOvoGuided(Context context) {
        PreferenceUtils.instance().putBoolean(KEY_OVO_GUIDED, true);
    }

    // The gift guides: get a gift, choose it, send it; strong (probability) and weak each kept apart.

    private static GuideManager sDefault;
    private boolean mGuidingGift;

    public static synchronized GuideManager getDefault(Context context) {
        if (sDefault == null) {
            sDefault = new GuideManager();
        }
        return sDefault;
    }

    /** The quick-chat guide is on screen (none in this app's rooms yet). */
    public boolean isGuidingQuickChat() {
        return false;
    }

    public boolean isGuidingGift() {
        return mGuidingGift;
    }

    public void setGuidingGift(boolean guiding) {
        mGuidingGift = guiding;
    }

    private static String giftKey(String step, boolean strong) {
        return "guide_gift_" + step + (strong ? "_strong" : "_weak");
    }

    public static boolean isGetGiftGuided(Context context, boolean strong) {
        return PreferenceUtils.instance().getBoolean(giftKey("get", strong), false);
    }

    public static boolean isChooseGiftGuided(Context context, boolean strong) {
        return PreferenceUtils.instance().getBoolean(giftKey("choose", strong), false);
    }

    public static boolean isSendGiftGuided(Context context, boolean strong) {
        return PreferenceUtils.instance().getBoolean(giftKey("send", strong), false);
    }

    public static void setChooseGiftGuided(Context context, boolean strong) {
        PreferenceUtils.instance().putBoolean(giftKey("choose", strong), true);
    }

    public static void setSendGiftGuided(Context context, boolean strong) {
        PreferenceUtils.instance().putBoolean(giftKey("send", strong), true);
    }

    /** True once the call screen's date guide has been gone through. */
    public static boolean isDateGuided(Context context) {
        return PreferenceUtils.instance().getBoolean(KEY_DATE_GUIDED, false);
    }

    public static void setDateGuided(Context context) {
        PreferenceUtils.instance().putBoolean(KEY_DATE_GUIDED, true);
    }
}

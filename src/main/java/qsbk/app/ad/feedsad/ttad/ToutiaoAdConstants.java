package qsbk.app.ad.feedsad.ttad;

import qsbk.app.QsbkApp;

/**
 * ByteDance ad settings: whether ads go through the mediation SDK, and the stat name of the ad
 * network that filled a mediation slot.
 */
public class ToutiaoAdConstants {

    public static String getTouTiaoMediationAdName(int adNetworkPlatformId) {
        return "TouTiaoHub_" + adNetworkPlatformId;
    }

    /** From the index config's "isOpenMediationAd"; on until the config says otherwise. */
    public static boolean isOpenMediationAd() {
        return QsbkApp.indexConfig().optBoolean("isOpenMediationAd", true);
    }
}

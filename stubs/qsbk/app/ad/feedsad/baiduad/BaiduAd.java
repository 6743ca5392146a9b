package qsbk.app.ad.feedsad.baiduad;

import qsbk.app.ad.feedsad.NoFillAdProvider;

/**
 * Stand-in for the feed ads of Baidu (an ad service not part of this build): never fills.
 */
public class BaiduAd extends NoFillAdProvider {
    public BaiduAd(int ratio, boolean immersive, String scene) {
        super(ratio, "BaiduMobAD");
    }
}

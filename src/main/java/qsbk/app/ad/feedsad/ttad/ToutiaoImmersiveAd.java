package qsbk.app.ad.feedsad.ttad;

import qsbk.app.ad.bytedancer_mediation.ToutiaoMediationAd;

/**
 * The ByteDance feed ads of the immersive video feed, through the mediation SDK, with the share of
 * the feed's ads that the config gives them.
 */
public class ToutiaoImmersiveAd extends ToutiaoMediationAd {
    private static final int AD_COUNT = 3;

    public ToutiaoImmersiveAd(int ratio, String scene) {
        super(scene, getAdIdByScenes(scene), AD_COUNT);
        this.ratio = ratio;
    }
}

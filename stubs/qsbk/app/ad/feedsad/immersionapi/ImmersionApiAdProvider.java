package qsbk.app.ad.feedsad.immersionapi;

import qsbk.app.ad.feedsad.NoFillAdProvider;

/**
 * Stand-in for the feed ads of the immersion ad API (MobVista) (an ad service not part of this build): never fills.
 */
public class ImmersionApiAdProvider extends NoFillAdProvider {
    public ImmersionApiAdProvider(int ratio) {
        super(ratio, "MobVistaAd");
    }
}

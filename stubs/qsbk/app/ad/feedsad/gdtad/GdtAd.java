package qsbk.app.ad.feedsad.gdtad;

import qsbk.app.ad.feedsad.NoFillAdProvider;

/**
 * Stand-in for the feed ads of GDT (an ad service not part of this build): never fills.
 */
public class GdtAd extends NoFillAdProvider {
    public GdtAd(int ratio, String posId, String scene) {
        super(ratio, "GDTFeed");
    }
}

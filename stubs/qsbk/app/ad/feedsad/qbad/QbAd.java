package qsbk.app.ad.feedsad.qbad;

import qsbk.app.ad.feedsad.NoFillAdProvider;

/**
 * Stand-in for the feed ads of the app's live-room banner network (an ad service not part of this build): never fills.
 */
public class QbAd extends NoFillAdProvider {
    public QbAd(int ratio) {
        super(ratio, "banner");
    }
}

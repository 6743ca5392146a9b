package qsbk.app.ad.feedsad;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in base of the feed ad sources whose ad networks are not part of this build (an ad
 * service: nothing is loaded or paid). It keeps its configured ratio and never fills.
 */
public abstract class NoFillAdProvider implements AdProvider {
    private final int mRatio;
    private final StatParams mStatParams;

    protected NoFillAdProvider(int ratio, String name) {
        mRatio = ratio;
        mStatParams = FeedsAdStat2.buidParams().name(name).configSource(name);
    }

    @Override
    public int getAdCount() {
        return 0;
    }

    @Override
    public int getRatio() {
        return mRatio;
    }

    @Override
    public void init(AppCompatActivity activity, IFeedsAdLoaded listener) {
    }

    @Override
    public AdItemData popAd() {
        return null;
    }

    @Override
    public void tryFetchAd() {
    }

    @Override
    public void fetchAd() {
        FeedsAdStat2.onRequest(mStatParams);
        FeedsAdStat2.onLoadFail(mStatParams);
    }

    @Override
    public float getPopCountDividRatio() {
        return mRatio <= 0 ? Float.MAX_VALUE : 1f / mRatio;
    }

    @Override
    public void exit() {
    }

    @Override
    public StatParams getStatParams() {
        return mStatParams;
    }
}

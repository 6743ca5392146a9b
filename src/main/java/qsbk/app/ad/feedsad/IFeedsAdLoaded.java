package qsbk.app.ad.feedsad;

/**
 * Told when a provider has its ads loaded.
 */
public interface IFeedsAdLoaded {
    void onFeedsAdLoaded();
}

package qsbk.app.ad.feedsad;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A source of feed ads: it fetches ads for a screen and hands them out one at a time. Feeds ask
 * the providers in the order of {@link #getPopCountDividRatio()}, lowest first.
 */
public interface AdProvider {

    /** How many ads one fetch asks for. */
    int getAdCount();

    /** This source's share of the ads; 0 or less turns it off. */
    int getRatio();

    void init(AppCompatActivity activity, IFeedsAdLoaded listener);

    /** The next ad, or null when none is loaded. */
    AdItemData popAd();

    /** Fetches unless a fetch is already running or the source is off. */
    void tryFetchAd();

    void fetchAd();

    /** Ads handed out so far divided by the ratio. */
    float getPopCountDividRatio();

    void exit();

    StatParams getStatParams();
}

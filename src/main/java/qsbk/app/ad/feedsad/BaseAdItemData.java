package qsbk.app.ad.feedsad;

/**
 * A loaded ad of one provider, with the stat fields it is reported under.
 */
public abstract class BaseAdItemData implements AdItemData {

    public final StatParams statParams;

    protected BaseAdItemData(StatParams statParams) {
        this.statParams = statParams;
    }

    public StatParams getStatParams() {
        return statParams;
    }

    /** Frees what the ad holds once its screen is gone. */
    public void onDestroy() {
    }
}

package qsbk.app.ad.feedsad;

/**
 * The fields an ad's stat events carry: the ad source, where its config came from, its ad id, the
 * scene and the screen it shows on.
 */
public class StatParams {
    private String mName;
    private String mConfigSource;
    private String mAdId;
    private String mSceneType;
    private String mBrowseType;

    public StatParams name(String name) {
        mName = name;
        return this;
    }

    public StatParams configSource(String configSource) {
        mConfigSource = configSource;
        return this;
    }

    public StatParams adId(String adId) {
        mAdId = adId;
        return this;
    }

    public StatParams sceneType(String sceneType) {
        mSceneType = sceneType;
        return this;
    }

    public StatParams browseType(String browseType) {
        mBrowseType = browseType;
        return this;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "name=" + mName + "&config_source=" + mConfigSource + "&ad_id=" + mAdId
                + "&scene_type=" + mSceneType + "&browse_type=" + mBrowseType;
    }
}

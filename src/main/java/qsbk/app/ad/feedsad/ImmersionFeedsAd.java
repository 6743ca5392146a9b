/*
 * Builds a list of feed ad providers from the remote immersion-ad config and splices their ads
 * into a list of feed items. The constructor reads the switch, the insert positions, the video ad
 * duration and the per-provider ratios, then registers providers. Call init with an activity
 * before inserting, so the providers can start loading. Each insertQiushiImmersionAd call asks the
 * providers, in sorted order, for one ad per slot and inserts it into the caller's list.
 */
package qsbk.app.ad.feedsad;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.ad.feedsad.baiduad.BaiduAd;
import qsbk.app.ad.feedsad.gdtad.GdtAd;
import qsbk.app.ad.feedsad.immersionapi.ImmersionApiAdProvider;
import qsbk.app.ad.feedsad.qbad.QbAd;
import qsbk.app.ad.feedsad.ttad.ToutiaoImmersiveAd;
import qsbk.app.business.abtest.NewUserAdShowAbtest;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.LogUtil;

public class ImmersionFeedsAd implements IFeedsAdLoaded {

    private List<AdProvider> mProviders = new LinkedList<>();
    private static final String TAG = ImmersionFeedsAd.class.getSimpleName();

    //for immerson 广告开关
    private boolean mFeedsAdSwitcher = true;

    // 第一个广告的位置，后面广告的相对位置
    private int[] mInsertRelativePositionImmersion = {4, 8};

    /**
     * Static, so every constructed instance that finds a config overwrites it; without the key it
     * is reset to 3000.
     */
    public static int mVideoAdDuration = 3000;

    public static ImmersionFeedsAd newInstance() {
        return new ImmersionFeedsAd();
    }

    /**
     * With no index config or no QBVideoImmersionAdConfig object, it returns early. The defaults
     * stay in place and no provider is registered, so inserting later adds nothing.
     */
    private ImmersionFeedsAd() {
        JSONObject config;
        if (QsbkApp.indexConfig() == null) {
            config = null;
        } else {
            config = QsbkApp.indexConfig().optJSONObject("QBVideoImmersionAdConfig");
        }
        if (config == null) {
            return;
        }
        if (config.has("isShowAd")) {
            setFeedsAdSwitcherState(config.optBoolean("isShowAd", true));
        }

        if (config.has("qbfAdPosition")) {
            JSONArray positions = config.optJSONArray("qbfAdPosition");
            // Both positions are replaced only when at least two entries exist; a one-element
            // array keeps the defaults {4, 8}.
            if (positions.length() >= 2) {
                mInsertRelativePositionImmersion[0] = positions.optInt(0, mInsertRelativePositionImmersion[0]);
                mInsertRelativePositionImmersion[1] = positions.optInt(1, mInsertRelativePositionImmersion[1]);
            }
        }

        mVideoAdDuration = config.optInt("videoAdDuration", 3000);

        JSONObject adSources = config.optJSONObject("feedAdRatio");
        if (adSources == null) {
            adSources = new JSONObject();
        }

        //新用户对照组实验，不展示第三方广告
        if (!NewUserAdShowAbtest.isGroupB()) {
            LogUtil.i("qsbk.abtest", "ImmerionsFeedsAd，不在B组，初始化第三方和直播广告");
            mProviders.add(new ImmersionApiAdProvider(adSources.optInt("MobVistaAd", 100)));
            mProviders.add(new GdtAd(adSources.optInt("GDTFeed", 3), "YOUR_GDT_POS_ID", "FeedFlow"));
            mProviders.add(new ToutiaoImmersiveAd(adSources.optInt("TTFeedAd", 3), "FeedFlow"));

            int baidu = adSources.optInt("BaiduMobAD", 0);
            // Baidu and the live-room ad are registered only with a positive ratio. The API, GDT
            // and Toutiao providers are always added, with default ratios 100, 3 and 3.
            if (baidu > 0) {
                mProviders.add(new BaiduAd(baidu, true, "FeedFlow"));
            }
            //qsbk直播广告
            int liveRoomRatio = adSources.optInt("banner", 0);
            if (liveRoomRatio > 0) {
                mProviders.add(new QbAd(liveRoomRatio));
            }
        } else {
            LogUtil.w("qsbk.abtest", "ImmerionsFeedsAd，位于B组，不初始化第三方广告和直播");
        }
    }


    /**
     * Passes this object as each provider's loaded callback; onFeedsAdLoaded ignores it.
     */
    public void init(AppCompatActivity activity) {
        for (AdProvider provider : mProviders) {
            provider.init(activity, this);
        }
    }

    public synchronized void insertQiushiImmersionAd(int startPosition, ArrayList<Object> data) {
        if (data.size() == 0 || mProviders.size() == 0) {
            return;
        }
        if (!getFeedsAdSwitcherState()) {
            return;
        }

        int position = mInsertRelativePositionImmersion[0];

        if (position < 0) {
            return;
        }
        // When the list length equals the first slot, or an Article sits at that slot, exactly one
        // ad goes there and the method ends.
        if (data.size() == position || (data.size() > position && data.get(position) instanceof Article)) {
            AdItemData adItemData = getImmersionAdItemData();
            if (adItemData != null) {
                addItem(data, position, adItemData);
            }
            return;
        }

        // The size is re-read each pass, because each insertion grows the list. With first 4, step
        // 8, size 20 and startPosition 10: slot 4 is skipped, an ad goes in at 12 (size 21), then
        // at 20, and the loop stops at 28.
        while (position < data.size()) {
            if (position >= startPosition) {
                AdItemData adItemData = getImmersionAdItemData();
                if (adItemData != null) {
                    addItem(data, position, adItemData);
                }
            }
            position += mInsertRelativePositionImmersion[1];
        }
    }

    /**
     * Returns null when no provider yields an ad, and the caller then leaves that slot empty.
     */
    private AdItemData getImmersionAdItemData() {
        AdItemData dataAd = null;
        // Sorts in place, ascending by getPopCountDividRatio, so providers with the lowest value
        // are tried first.
        Collections.sort(mProviders, new Comparator<AdProvider>() {
            @Override
            public int compare(AdProvider o1, AdProvider o2) {
                return Float.compare(o1.getPopCountDividRatio(), o2.getPopCountDividRatio());
            }
        });
        List<AdProvider> providerList = new LinkedList<>();
        for (int i = 0; i < mProviders.size(); i++) {
            AdProvider adProvider = mProviders.get(i);
            if (adProvider == null) {
                continue;
            }
            if (adProvider.getAdCount() > 0 && adProvider.getRatio() > 0) {
                providerList.add(adProvider);
                LogUtil.d("valid providers:" + i + " " + adProvider.getClass().toString());
            } else if (adProvider.getRatio() > 0) {
                adProvider.tryFetchAd();
                LogUtil.d("try fetch ad for provider: " + adProvider.getClass().toString());
            }

        }
        LogUtil.d("provider:" + providerList.size());
        for (int j = 0; j < providerList.size(); j++) {
            dataAd = providerList.get(j).popAd();
            if (dataAd != null) {
                break;
            }
        }
        return dataAd;
    }


    public boolean getFeedsAdSwitcherState() {
        return mFeedsAdSwitcher;
    }

    private void setFeedsAdSwitcherState(boolean state) {
        mFeedsAdSwitcher = state;
    }

    private void addItem(List adList, int insertPosition, Object obj) {
        LogUtil.d("add list position = " + insertPosition + " item = " + obj.getClass().getSimpleName());
        // Inserts without replacing, shifting every later item one place right.
        adList.add(insertPosition, obj);
    }

    @Override
    public void onFeedsAdLoaded() {

    }
}

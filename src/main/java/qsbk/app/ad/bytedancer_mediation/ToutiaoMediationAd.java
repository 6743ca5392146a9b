/*
 * Supplies feed ads through the AdProvider contract by keeping a queue of loaded ads and refilling
 * it when the queue runs dry. init registers this object as a lifecycle observer of the activity,
 * stores the load listener, sets the browse type on the stat params and starts the first fetch.
 * fetchAd loads a batch of native ads, wraps each one in an item and notifies the listener. popAd
 * hands out the head of the queue, moves it to a used list and fetches again once the queue is
 * empty. When the activity is destroyed, destroyAllAd destroys every queued and used item and
 * clears pending main-thread posts.
 */
package qsbk.app.ad.bytedancer_mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.LinkedList;
import java.util.List;

import qsbk.app.ad.feedsad.AdProvider;
import qsbk.app.ad.feedsad.BaseAdItemData;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.ad.feedsad.ttad.ToutiaoAdItemData;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.Statistic;

public class ToutiaoMediationAd implements AdProvider, LifecycleObserver {
    public final String TAG = getClass().getSimpleName();
    public static final String STAT_NAME = "TouTiaoHub";
    /**
     * Static, so every instance posts to the same main-looper handler.
     */
    private static Handler h = new Handler(Looper.getMainLooper());
    /**
     * A value of 0 or below stops tryFetchAd from fetching and makes getPopCountDividRatio return
     * Float.MAX_VALUE.
     */
    protected int ratio = 1;
    protected boolean DEBUG = false;
    protected List<BaseAdItemData> mAdItems = new LinkedList<>();
    protected List<BaseAdItemData> mUsedAdItems = new LinkedList<>();
    protected String mScene;
    protected String mAdID;
    /**
     * Starts at 1 and goes up by one per successful pop; after two pops it is 3, so with ratio 1
     * getPopCountDividRatio returns 3.0.
     */
    private int popAdCount = 1;
    protected String mAdBrowseType;
    /**
     * True from the start of fetchAd until either load callback runs; tryFetchAd checks it so that
     * requests never overlap.
     */
    protected boolean mIsAdRequesting;
    AdSlot adSlot;
    IFeedsAdLoaded listener;
    protected int mFetchAdCount;
    private final static int AD_COUNT = 3;



    private Context mContext;
    private StatParams mStatParams;

    private Lifecycle mLifecycle;

    public ToutiaoMediationAd(String scene, String Id, int adCount) {
        mScene = scene;
        mAdID = Id;
        mFetchAdCount = adCount;
        // getAdCodeId reads mAdID, so this call must come after the field assignments above.
        mStatParams = FeedsAdStat2.buidParams().name(STAT_NAME).adId(getAdCodeId()).sceneType(mScene).configSource(STAT_NAME);
    }

    @Override
    public int getAdCount() {
        return mFetchAdCount;
    }

    @Override
    public int getRatio() {
        return ratio;
    }

    @Override
    public void init(AppCompatActivity activity, IFeedsAdLoaded listener) {
        mContext = activity;
        mLifecycle = activity.getLifecycle();
        // If addObserver throws, setup still continues, but destroyAllAd will then not run on the
        // activity's destroy event.
        try {
            mLifecycle.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.listener = listener;
        adSlot = getAdSlot();
        mAdBrowseType = Statistic.getStatBrowseTypeByActivity(activity);
        getStatParams().browseType(mAdBrowseType);
        tryFetchAd();
    }

    @Override
    public BaseAdItemData popAd() {
        BaseAdItemData adItemData = null;
        if (mAdItems != null && mAdItems.size() > 0) {
            adItemData = mAdItems.remove(0);
            mUsedAdItems.add(adItemData);
            increasePopAdCount();
        }
        if (mAdItems == null || mAdItems.size() < 1) {
            tryFetchAd();
        }
        LogUtils.d(TAG, "mAdItems.size : " + mAdItems.size() + " mUsedAdItems.size " + mUsedAdItems.size());
        return adItemData;
    }

    public void increasePopAdCount() {
        popAdCount++;
    }

    @Override
    public void tryFetchAd() {
        if (!mIsAdRequesting && ratio > 0) {
            LogUtils.d(TAG, "tryFetchAd : ");
            fetchAd();
        }
    }

    @Override
    public void fetchAd() {
        mIsAdRequesting = true;
        // A new loader is made on each call, and getAdSlot builds a fresh slot that asks for
        // getAdCount ads.
        TTUnifiedNativeAd mTTAdNative = new TTUnifiedNativeAd(mContext, getAdCodeId());
        FeedsAdStat2.onRequest(getStatParams());
        mTTAdNative.loadAd(getAdSlot(), new TTNativeAdLoadCallback() {
            //ad loadError
            @Override
            public void onAdLoadedFial(AdError adError) {
                // Clearing the flag lets the next tryFetchAd start a retry; the listener is not
                // told about the failure.
                mIsAdRequesting = false;
                FeedsAdStat2.onLoadFail(getStatParams());
                LogUtil.d(TAG, "onError: code=" + adError.code + " msg:" + adError.message);
            }

            @Override
            public void onAdLoaded(List<TTNativeAd> list) {
                mIsAdRequesting = false;
                for (TTNativeAd ttFeedAd : list) {
                    if (DEBUG) {
                        String str = "ttFeedAd: title" + ttFeedAd.getTitle() + " icon:" + ttFeedAd.getIconUrl() + " Description:" + ttFeedAd.getDescription() + " Source:" + ttFeedAd.getSource() + " ImageList:" + ttFeedAd.getImageList() + " InteractionType:" + ttFeedAd.getInteractionType();
                        LogUtil.d(TAG, str);
                    }
                    // Every wrapped ad shares this provider's single stat params object.
                    mAdItems.add(new ToutiaoMediationAdItemData(ttFeedAd, getStatParams()));
                }
                // The listener fires whenever the queue holds at least one ad after loading,
                // whether fewer ads than requested arrived or leftover ads were already queued.
                if (mAdItems != null && mAdItems.size() > 0) {
                    if (listener != null) {
                        FeedsAdStat2.onLoad(getStatParams());
                        listener.onFeedsAdLoaded();
                    }
                }
            }
        });
    }

    @Override
    public float getPopCountDividRatio() {
        // Keeps the division away from zero or negative ratios by returning the largest float
        // instead.
        if (ratio <= 0) return Float.MAX_VALUE;
        return popAdCount * 1f / ratio;
    }

    @Override
    public void exit() {

    }

    @Override
    public StatParams getStatParams() {
        return mStatParams;
    }

    /**
     * Adds an express ad on the main thread through the handler. The load stat is recorded even
     * when ad is null, and the listener is not notified.
     */
    public void onAdRequestSuccess(TTNativeExpressAd ad) {
        if (DEBUG) {
            Log.i(TAG, "onAdRequestSuccess ");
        }
        h.post(() -> {
            FeedsAdStat2.onLoad(getStatParams());
            if (ad != null) {
                mAdItems.add(new ToutiaoAdItemData(ad, getStatParams()));
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyAllAd() {
        if (mAdItems != null && mAdItems.size() > 0) {
            for (int i = 0; i < mAdItems.size(); i++) {
                BaseAdItemData item = mAdItems.get(i);
                if (item != null) {
                    item.onDestroy();
                }
                if (DEBUG) {
                    Log.i(TAG, "unused item ondestory ");
                }
            }
            mAdItems.clear();
        }

        if (mUsedAdItems != null && mUsedAdItems.size() > 0) {
            for (int i = 0; i < mUsedAdItems.size(); i++) {
                BaseAdItemData item = mUsedAdItems.get(i);
                if (item != null) {
                    item.onDestroy();
                }
                if (DEBUG) {
                    Log.i(TAG, "item ondestory ");
                }
            }
            mUsedAdItems.clear();
        }
        // Drops any onAdRequestSuccess post still waiting, so no item is added after teardown;
        // because the handler is shared, posts made by other instances are dropped too.
        h.removeCallbacksAndMessages(null);
    }

    public String getAdCodeId() {
        return mAdID;
    }

    /**
     * Uses style type 2, with the width equal to the screen width and the height equal to width
     * divided by 1.78. A screen 1080 px wide gives 606 px, since 606.7 is truncated by the int
     * cast.
     */
    public AdSlot getAdSlot() {
        return new AdSlot.Builder().setAdStyleType(2)
           .setImageAdSize(ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenWidth() / 1.78f))
                .setAdCount(getAdCount())
                .build();
    }

    /**
     * Returns the first id for QBCommentAdConfig and for any other type, null included, because
     * the constant is on the left of equals; the second id is returned only for
     * QBFCommentAdConfig.
     */
    public static String getAdIdByScenes(String type) {
        String id = "945775297";
        if ("QBCommentAdConfig".equals(type)) {
            return "945775297";
        } else if ("QBFCommentAdConfig".equals(type)) {
            return "945775300";
        }
        return id;
    }

}

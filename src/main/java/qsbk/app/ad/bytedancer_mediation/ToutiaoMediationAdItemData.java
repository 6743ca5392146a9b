package qsbk.app.ad.bytedancer_mediation;

import android.view.View;

import com.bytedance.msdk.api.nativeAd.TTNativeAd;

import java.util.List;

import qsbk.app.ad.feedsad.BaseAdItemData;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.StatParams;

/**
 * One native ad of the mediation SDK as a feed item: its texts and pictures, and its show and
 * click stats.
 */
public class ToutiaoMediationAdItemData extends BaseAdItemData {
    private final TTNativeAd mAd;

    public ToutiaoMediationAdItemData(TTNativeAd ad, StatParams statParams) {
        super(statParams);
        mAd = ad;
    }

    public TTNativeAd get() {
        return mAd;
    }

    public String getTitle() {
        return mAd.getTitle();
    }

    public String getDesc() {
        return mAd.getDescription();
    }

    public String getIcon() {
        return mAd.getIconUrl();
    }

    /** The first picture, or null. */
    public String getImage() {
        List<String> images = mAd.getImageList();
        return images == null || images.isEmpty() ? null : images.get(0);
    }

    public void onClick(View view, int position) {
        FeedsAdStat2.onClick(statParams, position);
    }

    public void onShow(View view, int position) {
        FeedsAdStat2.onShow(statParams, position);
    }
}

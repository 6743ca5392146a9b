package qsbk.app.ad.feedsad.ttad;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import qsbk.app.ad.feedsad.BaseAdItemData;
import qsbk.app.ad.feedsad.StatParams;

/**
 * A Pangle express (template) ad as a feed item.
 */
public class ToutiaoAdItemData extends BaseAdItemData {
    private final TTNativeExpressAd mAd;

    public ToutiaoAdItemData(TTNativeExpressAd ad, StatParams statParams) {
        super(statParams);
        mAd = ad;
    }
}

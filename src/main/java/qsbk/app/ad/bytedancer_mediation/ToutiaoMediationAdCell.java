/*
 * Renders one mediation native ad as a recycler cell in a feed. onCreate looks up the cell's views
 * and rounds the corners of the image areas. onUpdate reads the ad from the cell's item and builds
 * a view binder that maps the title, description, logo and either the video or the icon slot to
 * layout ids. It then fills the text and images and registers the cell view with the ad,
 * forwarding click and show events to the item. The unlike button either opens the ad's dislike
 * dialog and posts an unlike event once a reason is chosen, or posts the event at once when the ad
 * has no dislike option.
 */
package qsbk.app.ad.bytedancer_mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.msdk.api.TTAdDislike;
import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdListener;
import com.bytedance.msdk.api.nativeAd.TTViewBinder;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.ad.feedsad.BaseAdItemData;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.UIHelper;

public class ToutiaoMediationAdCell extends BaseRecyclerCell {
    private final static String TAG = ToutiaoMediationAdCell.class.getSimpleName();
    public FrameLayout mAdContainer;
    public TextView mContentView;
    public TextView mTitleView;
    public ImageView mAdIV;
    public ImageView mIConView;
    public View mMainLayout;
    public ImageView mUnlikeView;
    public FrameLayout mAdVideo;
    private String mScenario;
    private Activity mActivity;
    private TTViewBinder mViewBinder;
    private TTViewBinder.Builder viewBinderBuilder;

    public ToutiaoMediationAdCell(Activity Activity, String scenario) {
        mActivity = Activity;
        // Stores the translated scenario name; when it is empty, onUpdate leaves the item's browse
        // type unchanged.
        mScenario = Statistic.getTransName(scenario);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The image frame, the image and the video views all get 5 dp rounded corners.
        UIHelper.setCornerAfterLollipop(findViewById(R.id.fl_image), UIHelper.dip2px(getContext(), 5));
        mAdContainer = findViewById(R.id.ad_container);
        mAdIV = findViewById(R.id.image);
        UIHelper.setCornerAfterLollipop(mAdIV, UIHelper.dip2px(5f));
        mAdVideo = findViewById(R.id.video);
        UIHelper.setCornerAfterLollipop(mAdVideo, UIHelper.dip2px(5f));
        mTitleView = findViewById(R.id.userName);
        mContentView = findViewById(R.id.content);
        mMainLayout = findViewById(R.id.mainLayout);
        mIConView = findViewById(R.id.userIcon);
        mUnlikeView = findViewById(R.id.unlike);
    }

    @Override
    public void onUpdate() {
        // The item must be a ToutiaoMediationAdItemData or the cast throws; a null item leaves the
        // views as they were.
        ToutiaoMediationAdItemData adItemData = (ToutiaoMediationAdItemData) getItem();

        if (adItemData != null) {
            TTNativeAd ttFeedAd = adItemData.get();

            // The builder is rebuilt on every update, so the binder follows the current ad's image
            // mode.
            viewBinderBuilder = new TTViewBinder.Builder(R.layout.feeds_toutiao_mediation_ad)
                    .titleId(R.id.userName)
                    .decriptionTextId(R.id.content)
                    .logoLayoutId(R.id.ad_logo_container)
                    .mainImageId(R.id.image);

            // 5: video image mode
            if (ttFeedAd.getAdImageMode() == 5) {
                // In video mode the media view is bound in place of the icon.
                viewBinderBuilder.mediaViewIdId(R.id.video);
            } else {
                viewBinderBuilder.iconImageId(R.id.userIcon);
            }

            mViewBinder = viewBinderBuilder.build();

            mTitleView.setText(adItemData.getTitle());
            mContentView.setText(adItemData.getDesc());
            FrescoImageloader.displayAvatar(mIConView, adItemData.getIcon());
            // The image is requested at half the screen width in both dimensions and shows the
            // default placeholder while it loads.
            FrescoImageloader.displayImage(mAdIV, adItemData.getImage(), QsbkApp.getInstance().getResources().getDrawable(UIHelper.getDefaultImagePlaceHolder()), false, UIHelper.getScreenWidth() / 2, UIHelper.getScreenWidth() / 2);

            // The same mode check as above keeps the visible view in line with the bound slot: the
            // video frame for mode 5 and the static image otherwise.
            if (ttFeedAd.getAdImageMode() == 5) {
                mAdIV.setVisibility(View.GONE);
                mAdVideo.setVisibility(View.VISIBLE);
            } else {
                mAdIV.setVisibility(View.VISIBLE);
                mAdVideo.setVisibility(View.GONE);
            }

            // These views, the outer layout included, are passed to registerView as the ad's
            // clickable views.
            List<View> clickView = new ArrayList<>();
            clickView.add(mTitleView);
            clickView.add(mContentView);
            clickView.add(mAdIV);
            clickView.add(mAdVideo);
            clickView.add(mIConView);
            clickView.add(mMainLayout);

            //创建广告的交互类型视图,注意，该方法的第一个参数一定要是被注册广告类型的容器，否则无法正常渲染广告。
            ttFeedAd.registerView((ViewGroup) getCellView(), clickView, null, mViewBinder);
            if (!TextUtils.isEmpty(mScenario)) {
                adItemData.statParams.browseType(mScenario);
            }
            // Each update sets a new listener on the ad. getPosition is read when an event fires,
            // not when the cell is bound.
            ttFeedAd.setTTNativeAdListener(new TTNativeAdListener() {
                @Override
                public void onAdClick() {
                    adItemData.onClick(mMainLayout, getPosition());
                }

                @Override
                public void onAdShow() {
                    adItemData.onShow(mMainLayout, getPosition());
                }
            });
            bindDislikeCustom(mUnlikeView, ttFeedAd);
        }

    }

    /**
     * Binds the unlike button. If the ad supports dislike but returns no dialog, a tap does
     * nothing.
     */
    private void bindDislikeCustom(View view, TTNativeAd ttFeedAd) {
        view.setOnClickListener(v -> {
            if (ttFeedAd.hasDislike()) {
                //通过getDislikeDialog()传入Activity引用获取dialog
                TTAdDislike dislikeDialog = ttFeedAd.getDislikeDialog(mActivity);
                if (dislikeDialog != null) {
                    dislikeDialog.setDislikeCallback(new TTDislikeCallback() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onSelected(int position, String value) {
                            // The event carries the item current at selection time, and the reason
                            // text chosen in the dialog is passed to the close stat.
                            RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_LIST_AD_UNLIKE, getItem());
                            FeedsAdStat2.onClose(((BaseAdItemData)getItem()).getStatParams(),value);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onRefuse() {

                        }
                    });
                    dislikeDialog.showDislikeDialog();
                }
            } else {
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_LIST_AD_UNLIKE, getItem());
                // Without dislike support, the close is recorded with a fixed reason label.
                FeedsAdStat2.onClose(((BaseAdItemData) getItem()).getStatParams(), "未填写");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.feeds_toutiao_mediation_ad;
    }
}

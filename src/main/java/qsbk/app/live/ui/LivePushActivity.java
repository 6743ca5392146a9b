/*
 * Runs the anchor's side of a live broadcast, from the setup screen through streaming to the
 * end-of-live summary. On the setup screen the anchor picks a title, cover, location, share target
 * and picture quality. doStartPush checks the camera, uploads a chosen cover, then calls
 * toStartLive. toStartLive either requests a new publish URL and stream id (createPushStreamUrl)
 * or starts pushing once a room id or websocket connection exists. The fields mLiving,
 * mLivePushUrl, mLiveStreamId and isAnchorSuspending are shared by lifecycle callbacks, network
 * and phone-call events, and room messages, which stop, suspend or restart the push. Closing goes
 * through doCloseLive and stopPush, which can also post a delete for the stream.
 */
package qsbk.app.live.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.map.Location;
import qsbk.app.core.map.LocationCache;
import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.map.NearbyEngine;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.ShareItem;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PictureGetHelper;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.SystemUtils;
import qsbk.app.core.utils.TextLengthFilter;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.ShareAdapter;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LivePkConstant;
import qsbk.app.live.model.PushBottomAction;
import qsbk.app.live.presenter.stream.OnStreamMediaCameraListener;
import qsbk.app.live.presenter.stream.OnStreamMediaConnectListener;
import qsbk.app.live.presenter.stream.OnStreamMediaPushListener;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.presenter.websocket.LivePushWebSocketPresenter;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.bottomaction.BottomActionsView;
import qsbk.app.live.ui.ovo.OneVsOneHelper;
import qsbk.app.live.utils.StickerDataManager;
import qsbk.app.live.utils.StickerHelper;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.live.widget.live.LivePushEndDialog;
import qsbk.app.live.widget.pk.PkCloseDialog;

/**
 * 推流主播页面
 */
@Route(path = ARouterConstants.Path.Live.NEW)
public class LivePushActivity extends LiveBaseActivity implements ShareAdapter.OnShareItemClickListener, View.OnClickListener {
    /**
     * Tag used both for debug logs and for the warnings and errors sent through StatServiceHelper.
     */
    public static final String TAG = "LivePushActivity";
    /**
     * 2 * 60 * 1000 = 120000 ms, the argument initData passes to LocationCache.getLocation when
     * reading a cached location.
     */
    public static final long INNER = 2 * 60 * 1000;
    private GridView mGridView;
    private RelativeLayout rlStartLive;
    private SimpleDraweeView ivCover;
    private EditText etContent;
    private TextView tvLocation;
    private LinearLayout btnStartLive, llMoreActions, llPixel;
    /**
     * Adapter for the share grid; it is created in initData only after buildShareItems has filled
     * mShareItems.
     */
    private ShareAdapter mShareAdapter;
    /**
     * Five share targets, built in a fixed order whose indexes match mShareTips one to one.
     */
    protected ArrayList<ShareItem> mShareItems;
    /**
     * Share target chosen on the setup screen, or null for none; createPushStreamUrl shares only
     * when this is non-null, and onResume clears it once living so a later stream request does not
     * share again.
     */
    protected ShareItem mSelectedItem;
    protected PictureGetHelper mPicGetHelper;
    /**
     * Tip views in the same order as mShareItems (friend circle, WeChat, QQ, Qzone, Weibo), so
     * index i of one list pairs with index i of the other.
     */
    private List<View> mShareTips = new ArrayList<>();
    private ImageView ivPixel;
    private TextView tvPixel;
    /**
     * When false, onResume skips its automatic toStartLive; only the -1116 failure sets it false,
     * and each pass through toStartLive's guards sets it back to true.
     */
    private boolean mTryStartLiveOnResume = true;
    /**
     * Publish URL returned by the stream request; when it is empty, toStartLive requests a new
     * stream instead of pushing.
     */
    public  String  mLivePushUrl;
    /**
     * Sent as the "enable" request parameter: 1 on the first stream request, then set to 0 after
     * the first success, so later re-requests send 0.
     */
    private int mEnable = 1;
    private Location mLocation;
    private String mLiveTitle;
    /**
     * Makes statEndLive report only once per start; statStartLive resets it.
     */
    private boolean mEndLiveStated;
    /**
     * Disabled until startLocation turns it on; each fix it delivers is stored in mLocation and
     * shown at once through refreshLocationUI.
     */
    private final LocationDelegate mLocationDelegate = new LocationDelegate(getLifecycle(), false, l -> {
        mLocation = l;
        refreshLocationUI();
        return null;
    });
    private BottomActionsView bottomActionsView;
    protected Share mShare;
    /**
     * doFontSize multiplies the chat font by 1.5 when enlarging and by 1/1.5 (about 0.667) when
     * shrinking, so two toggles restore the original size.
     */
    private float mFontSizeExpandRate = 1.5f;

    /**
     * Local path of the cropped cover; when non-empty, doStartPush uploads it before starting the
     * stream.
     */
    protected String mSettedAvatarLocalPath = null;
    /**
     * Stays false until onLiveRoomDataLoaded runs, so showAdminList ignores taps before the room
     * data exists.
     */
    private boolean btnAdminIsClickable = false;

    /**
     * Seeded from the saved "live_push_hq" preference (default true); onSwitchPixel updates this
     * value and the preference together.
     */
    public MutableLiveData<Boolean> qualityLiveData = new MutableLiveData<>(PreferenceUtils.instance().getBoolean("live_push_hq", true));
    public MutableLiveData<Boolean> fontSizeLiveData = new MutableLiveData<>(false);
    /**
     * Set by doAnchorIsGone after a suspend message is sent while pushing; the connect callback
     * sends the continue message and clears it. While it is set, toStartLive restarts even though
     * pushing looks active, and doClose treats the room as live.
     */
    private boolean isAnchorSuspending = false;
    /**
     * Limits the recorder-permission settings dialog to one showing per activity instance.
     */
    private boolean hadAskRecorderPermission = false;

    private LivePushEndDialog mLiveEndDialog;
    private StickerHelper mStickerHelper;

    private UserPicSelectDialog mUserPicSelectDialog;
    private TextView tvMuteHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets savedInstanceState so it can restore its pick-and-crop state after the
        // activity is recreated.
        mPicGetHelper = new PictureGetHelper(this, savedInstanceState);
        StatServiceHelper.onEvent("mobile_anchor_start_visit");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_push_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        // The add order must stay aligned with the share items in buildShareItems, because both
        // are indexed by the same position.
        mShareTips.add(findViewById(R.id.tips_share_to_friend_circle));
        mShareTips.add(findViewById(R.id.tips_share_to_wechat));
        mShareTips.add(findViewById(R.id.tips_share_to_qq));
        mShareTips.add(findViewById(R.id.tips_share_to_qzone));
        mShareTips.add(findViewById(R.id.tips_share_to_sina_weibo));

        mGridView = findViewById(R.id.live_grid);

        rlStartLive = findViewById(R.id.layout_start_live);

        ivCover = findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(this);

        etContent = findViewById(R.id.et_title);
        // Focus starts in the title field, so the setup screen opens ready for typing.
        etContent.requestFocus();

        tvLocation = findViewById(R.id.tv_location);
        btnStartLive = findViewById(R.id.ll_start);
        btnStartLive.setOnClickListener(this);

        llMoreActions = findViewById(R.id.ll_more_actions);
        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the title re-applies the transparent navigation bar; returning false
                // lets the EditText still handle the touch normally.
                WindowUtils.setTransparentNavigationBar(getActivity());
                return false;
            }
        });
        AppUtils.addSupportForTransparentStatusBarMargin(llMoreActions);
        AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.rl_headline));

        llPixel = findViewById(R.id.ll_pixel);
        llPixel.setOnClickListener(this);

        ivPixel = findViewById(R.id.iv_start_pixel);
        tvPixel = findViewById(R.id.tv_pixel);

        findViewById(R.id.btn_close_live).setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);
        findViewById(R.id.ll_switch).setOnClickListener(this);

        findViewById(R.id.ll_start_beauty).setOnClickListener(this);
        findViewById(R.id.ll_start_sticker).setOnClickListener(this);

        bottomActionsView = findViewById(R.id.bottom_actions);
        // The bottom sheet starts hidden; showMoreActions and showToolsView bind it and make it
        // visible.
        bottomActionsView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();

        // Sets the HD/SD label and icon from the saved preference before the stream presenter is
        // initialised.
        onUpdatePixel();

        // Connection callbacks: a connect hides the connecting overlay, and buffering or an error
        // shows it again, so the overlay follows the real stream state.
        mStreamMediaPresenter.init(mCameraView, new OnStreamMediaConnectListener() {
            @Override
            public void onConnect() {
                hideConnecting();
                // Debug info shows the push URL, device maker and model, and which stream media
                // service is in use.
                if (isShowLiveInfoRequired()) {
                    tvDebugInfo.setVisibility(View.VISIBLE);
                    tvDebugInfo.setText(new StringBuilder(mLive.getLiveUrl())
                            .append("\ncopyright:")
                            .append(Build.MANUFACTURER).append("-").append(Build.MODEL)
                            .append("\nusing trtc:").append(OneVsOneHelper.isUsingTRTCStreamMediaService()));
                }
                // After a suspension the first successful connect tells the room the anchor is
                // back; clearing the flag first means the continue message goes out once per
                // suspension.
                if (isAnchorSuspending) {
                    isAnchorSuspending = false;
                    LiveMessageBase message = LiveMessage.createAnchorContinueMessage(mUser.getOriginId());
                    mWebSocketPresenter.sendMessage(message);
                }
            }

            @Override
            public void onBuffering() {
                showConnecting();
            }

            @Override
            public void onError() {
                showConnecting();
            }
        });

        // Caps the title at 64 by TextLengthFilter's own measure, and shows comment_too_long when
        // the limit is exceeded.
        InputFilter[] filters = {new TextLengthFilter(64, R.string.comment_too_long)};
        etContent.setFilters(filters);

        // Without a user the rest of setup is skipped: no share grid, cached location, cover
        // request, mute hint or sticker helper.
        if (mUser == null) {
            return;
        }
        ivAvatar.setImageURI(mUser.headUrl);
        ivCover.setImageURI(mUser.headUrl);
        tvName.setText(mUser.name);
        btnCloseScroll.setVisibility(View.GONE);
        dynamicAdjustContain.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mUser.nickId)) {
            tvNickId.setText(mUser.nickId);
            // Special ("nice") ids get the noble background, a gold text colour on both the id and
            // its prefix, and a different prefix string.
            if (mUser.isNiceId()) {
                llNickId.setBackgroundResource(R.drawable.bg_noble_nick_id);
                tvNickId.setTextColor(Color.parseColor("#D9B08F"));
                tvNickIdPrefix.setTextColor(Color.parseColor("#D9B08F"));
                tvNickIdPrefix.setText(R.string.live_nice_id);
            }
        } else {
            llNickId.setVisibility(View.GONE);
        }
        // A long press copies the nick id to the clipboard; returning false does not consume the
        // long press.
        tvNickId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppUtils.copyToClipboard(AppUtils.getInstance().getAppContext(),mUser.nickId,R.string.nick_id_copy_success);
                return false;
            }
        });
        tvNobleCount.setVisibility(View.VISIBLE);
        buildShareItems();

        mShareAdapter = new ShareAdapter(this, mShareItems, false, this);
        mGridView.setAdapter(mShareAdapter);

        tvLocation.setSelected(true);
        // Starts from a cached location; refreshLocationUI later uses it or begins locating if it
        // is null or invalid.
        mLocation = LocationCache.getInstance().getLocation(INNER);
        requestCover();
        // Inflates the mute hint stub and shows it if local audio is already off.
        setMuteButton();

        mStickerHelper = new StickerHelper(this);
        StickerDataManager.getInstance().preload();
    }

    private void requestCover() {
        // Fetches the anchor's saved cover; the avatar set above stays as the preview unless the
        // server returns a non-empty cover URL.
        NetRequest.getInstance().get("https://api.streamhost.example/v1/anchorcover/cover/data", new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                String coverUrl = response.getSimpleDataStr("cover_url");
                if (!TextUtils.isEmpty(coverUrl)) {
                    ivCover.setImageURI(coverUrl);
                }
            }
        });
    }

    private void startLocation() {
        mLocationDelegate.setEnabled(true);
    }

    protected void buildShareItems() {
        mShareItems = new ArrayList<>();

        // The saved platform code picks the pre-selected item; -1 (the default) matches none of
        // the codes 2, 1, 4, 5, 3, so nothing is pre-selected.
        int defaultShare = PreferenceUtils.instance().getInt("live_push_default_share_platform", -1);
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat_timeline,
                getString(R.string.share_friend_circle), 2, defaultShare == 2));

        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat,
                getString(R.string.share_wechat_friend), 1, defaultShare == 1));

        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qq,
                getString(R.string.share_qq_friend), 4, defaultShare == 4));

        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qzone,
                getString(R.string.share_qq_zone), 5, defaultShare == 5));

        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_sina,
                getString(R.string.share_sina_weibo), 3, defaultShare == 3));

        // Only the first selected item gets its tip shown. For example, a saved code of 4 selects
        // the QQ item at index 2 and shows mShareTips.get(2).
        for (int i = 0; i < mShareItems.size(); i++) {
            ShareItem item = mShareItems.get(i);
            if (item.selected) {
                mSelectedItem = item;
                View view = mShareTips.get(i);
                view.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onShareItemClicked(int position) {
        for (int i = 0; i < mShareItems.size(); i++) {
            View tipView = mShareTips.get(i);
            // Every tip is hidden first; only the tapped item's tip is shown again, and only if it
            // ends up selected.
            tipView.setVisibility(View.GONE);

            ShareItem item = mShareItems.get(i);
            if (i == position) {
                item.selected = !item.selected;
                if (item.selected) {
                    tipView.setVisibility(View.VISIBLE);
                }
            } else {
                item.selected = false;
            }

        }

        mShareAdapter.notifyDataSetChanged();

        // Saves the choice for the next start. For example, tapping Weibo (code 3) stores 3;
        // tapping it again stores -1 and sets mSelectedItem to null.
        ShareItem item = mShareItems.get(position);
        if (item.selected) {
            mSelectedItem = item;
            PreferenceUtils.instance().putInt("live_push_default_share_platform", item.resultCode);
        } else {
            mSelectedItem = null;
            PreferenceUtils.instance().putInt("live_push_default_share_platform", -1);
        }
    }

    @Override
    protected void onNavigationBarStatusChanged() {
        super.onNavigationBarStatusChanged();
        // Passes the new navigation-bar hide height to the render presenter so the preview layout
        // can follow it.
        mRenderPresenter.onNavigationBarStatusChanged(getNavigationHideHeight());
    }

    /**
     * Bottom offset used for the setup layout while the keyboard is hidden; computed once as 30dp.
     */
    private int mContentOffset;
    /**
     * The setup layout is visible only before going live; showLiveStartLayout and
     * showLiveEndLayout hide it, so this doubles as a "not live yet" check.
     */
    private boolean isInitUIStatus() {
        return rlStartLive.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSoftKeyboardChanged(int height, boolean isShowKeyboard) {
        // On the setup screen the start layout is lifted by margin instead of using the base class
        // handling, and only on SDK versions above 18.
        if (isInitUIStatus()) {
             if (DeviceUtils.getSystemSDKInt() <= 18) {
                return;
            } else {
                if (mContentOffset <= 0) {
                    mContentOffset = WindowUtils.dp2Px(30);
                }

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rlStartLive.getLayoutParams();
                // Margin is height minus the navigation hide height, minus the 30dp offset when
                // the keyboard is hidden. For example, height 900 and hide height 0 give 900 with
                // the keyboard shown and 900 - mContentOffset with it hidden.
                lp.bottomMargin = height - getNavigationHideHeight() -  (isShowKeyboard ? 0 : mContentOffset);
                rlStartLive.setLayoutParams(lp);
           }
        } else {
            super.onSoftKeyboardChanged(height, isShowKeyboard);
        }
    }

    /**
     * The room's close message (the anchor's own exit message comes back here too, while
     * doCloseLive runs): the local push stops.
     */
    @Override
    public void setStopLive() {
        // Handled as a passive close, so only the local push stops and no stream-delete request is
        // posted.
        passiveCloseLive();
    }

    @Override
    public void passiveCloseLive() {
        // needPost is false, so the server-side stream record is kept.
        stopPush(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user is closed immediately, without the end-of-live layout.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            doCloseLive(false);
        } else {
            // The camera resumes before any restart, because toStartLive checks whether the camera
            // is enabled.
            getStreamMediaCameraPresenter().onResume();
            // mLiving becomes true as soon as the start button passes its checks, so returning
            // from a share app or from settings retries the start and the websocket connection.
            if (mLiving) {
                if (mSelectedItem != null) {
                    mSelectedItem = null;
                }

                if (mTryStartLiveOnResume) {
                    toStartLive();
                }
                tryConnectWebSocket();
            } else {
                // Before going live, the location label is refreshed in case location services
                // were switched in system settings.
                refreshLocationUI();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            doCloseLive(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground suspends the live: a suspend message is sent if pushing, and the
        // push is stopped locally.
        doAnchorIsGone();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_mute) {
            doMute();
        } else if(v.getId() == R.id.ll_start_beauty) {
            doBeauty();
        } else if(v.getId() == R.id.iv_switch_camera || v.getId() == R.id.ll_switch) {
            doSwitchCamera();
        } else if(v.getId() == R.id.ll_start) {
            doStartPush();
        } else if(v.getId() == R.id.btn_close_live) {
            doClose(true);
        } else if(v.getId() == R.id.btn_admin) {
            showAdminList();
        } else if(v.getId() == R.id.ll_location) {
            doLocation();
        } else if(v.getId() == R.id.iv_cover) {
            toSelectPic();
        } else if(v.getId() == R.id.btn_confirm) {
            doConfirm(false);
        } else if(v.getId() == R.id.btn_more) {
            doMore();
        } else if(v.getId() == R.id.ll_pixel) {
            onSwitchPixel();
        } else if(v.getId() == R.id.ll_start_sticker) {
            doSticker();
        } else if(v.getId() == R.id.ll_effect) {
            mRenderPresenter.showFeature("effect");
        } else {
            super.onClick(v);
        }
    }

    /**
     * Asks for confirmation before fetching a fresh publish URL and restarting the push.
     */
    public void toNewPush() {
        SimpleDialog.Builder builder =  new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                doNewPush();
            }
        };
        builder.message(getString(R.string.live_new_push_tips))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(LivePushActivity.this, builder, "live_new_push");
    }

    public void doSwitchPixelInLiving() {
        // 如果正在 pk 或者连麦中，禁止画质切换
        if (isInPkMode() || isMicConnecting()) {
            ToastUtil.Short(R.string.live_switch_error);
            return;
        }
        SimpleDialog.Builder builder =  new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen){
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                onSwitchPixel();
                // 重新推流
                doRetryPush();
            }
        };
        // The message names the target quality: if HD is on, the dialog offers SD, and the other
        // way round.
        builder.message(getString(isHighQuality()?R.string.live_switch_sd:R.string.live_switch_hd))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(LivePushActivity.this, builder, "live_push_hq");
    }

    public void doStartPush() {
        KeyBoardUtils.hideSoftInput(this);
        // When the camera permission is missing, the method returns right after requesting it, so
        // the anchor must tap start again once it is granted.
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA});
            return;
        }

        // Permission can be granted while the camera still fails to open; the settings dialog is
        // shown only while the activity is resumed and not finishing.
        if (!isCameraEnabled() && isOnResume && !isFinishing()) {
            askCameraPermission();
            return;
        }

        // Set before the network steps so that onResume and network-reconnect callbacks can finish
        // the start if these steps stop early.
        mLiving = true;
        WindowUtils.setTransparentNavigationBar(this);

        // 如果设置了封面，就先上传封面
        if (!TextUtils.isEmpty(mSettedAvatarLocalPath)) {
            // With a cover chosen, the stream starts only after a successful upload; on upload
            // failure toStartLive is not called from here.
            mPicGetHelper.submitPicture("https://api.streamhost.example/v1/anchorcover/cover/upload", mSettedAvatarLocalPath, getString(R.string.live_cover_uploading), new PictureGetHelper.UploadCallBack() {
                @Override
                public void onSuccess(String url) {
                    toStartLive();
                }
            });
        } else {
            ConfigResponse config = ConfigInfoUtil.instance().getConfig();
            // Without a bitrate config, the config is refreshed and the start is not attempted
            // here; a later toStartLive call can still complete it because mLiving is already
            // true.
            if (config == null || config.bitrate == null) {
                ConfigInfoUtil.instance().updateConfigInfo(true);
            } else {
                toStartLive();
            }
        }
    }

    private void statStartLive(boolean isFirst) {
        // Resetting the flag lets exactly one end-of-live stat be reported for this start.
        mEndLiveStated = false;
        User anchor = getAnchor();
        if (anchor == null) {
            StatServiceHelper.w(TAG, "statStartPush: anchor is null, return");
            return;
        }
        LiveStat.statStartLive(anchor, isFirst, mLiveTitle);
    }

    public void doPk() {
        hideCameraDistanceGuide();
        hideMoreActions();
        // Below API 16 PK is refused with a toast.
        if (DeviceUtils.getSystemSDKInt() < 16) {
            ToastUtil.Long(R.string.live_pk_system_low_tips);
        } else if (isInPkMode()) {
            // When the pk status is PK_ROOM_SHOW_BEGIN the close dialog gets type 1, otherwise
            // type 3; a confirm ends the PK.
            int closeType = mLive.pk_status == LivePkConstant.PK_ROOM_SHOW_BEGIN ? 1 : 3;
            String closeTips = (mLiveRoom != null) ? mLiveRoom.pkCloseTips : null;
            SimpleDialog closeDlg = new PkCloseDialog(this, closeType, closeTips)
                    .positiveActionClickListener(v -> mPkPresenter.closePk());
            closeDlg.show();
        } else {
            // Not in PK: opens the PK opponent list with 0L as its argument. The click stat below
            // is recorded in every branch.
            mPkPresenter.showPkListDialog(0L);
        }
        LiveStat.PK.statPkIconClick();
    }

    public void doSticker() {
        hideMoreActions();
        mRenderPresenter.showFeature("sticker");
    }

    public boolean isHighQuality() {
        // HD is the default when the anchor has never switched quality.
        return PreferenceUtils.instance().getBoolean("live_push_hq", true);
    }

    private void onSwitchPixel() {
        // Flips the stored quality, posts it to observers (postValue delivers it later on the main
        // thread), saves it, then updates the label; it does not restart the push by itself.
        boolean pref = !isHighQuality();
        qualityLiveData.postValue(pref);
        PreferenceUtils.instance().putBoolean("live_push_hq", pref);
        ToastUtil.Long(pref ? R.string.live_hd_hint : R.string.live_sd_hint);
        onUpdatePixel();
    }

    private void onUpdatePixel() {
        boolean pref = isHighQuality();
        tvPixel.setText(pref ? R.string.live_hd : R.string.live_sd);
        ivPixel.setImageResource(pref ? R.drawable.ic_hd : R.drawable.ic_sd);
    }

    public void doLocation() {
        // The label's selected state is the on/off switch for sharing location in the stream
        // request.
        tvLocation.setSelected(!tvLocation.isSelected());

        if (tvLocation.isSelected()) {
            boolean locationServiceEnabled = isLocationServiceEnabled();
            if (!locationServiceEnabled) {
                // Opens location settings when services are off; if that screen cannot be started
                // it falls back to the general settings screen. The label stays selected until
                // refreshLocationUI finds services still off.
                try {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_SETTINGS);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            } else {
                refreshLocationUI(locationServiceEnabled);
            }
        } else {
            // Turning location off keeps mLocation, but getParams sends no coordinates while the
            // label is not selected.
            tvLocation.setText(R.string.live_location_off);
        }
    }

    @Override
    public void showAdminList() {
        // Ignored until room data has loaded; closes the bottom sheet before showing the list.
        if(btnAdminIsClickable) {
            hideMoreActions();
            super.showAdminList();
        }
    }

    public void doPunchIn() {
        if(mLiveButtonPresenter != null) {
            mLiveButtonPresenter.doPunchIn();
        }
    }

    public void doShowWidget() {
        if(mLiveWidgetPresenter != null) {
            mLiveWidgetPresenter.doMenuWidget();
        }
    }

    private boolean isCameraEnabled() {
        // Camera state comes from the stream media presenter, viewed through its camera interface.
        return getStreamMediaCameraPresenter().isCameraEnabled();
    }

    private void askRecorderPermission(boolean startPush) {
        // If recording permission is missing, it is requested and nothing else happens on this
        // call.
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO});
            return;
        }

        LogUtils.d(TAG, "live push without recorder, because Exception: " + startPush);
        QbStatService.onEvent("live_push_without_recorder", "isException: " + startPush);

        // From here on the settings dialog is shown at most once per activity.
        if (hadAskRecorderPermission) return;
        hadAskRecorderPermission = true;

        SimpleDialog.Builder builder =  new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.Short(getString(R.string.video_record_turn_on_recorder_permission));
                }
            }
        };
        builder.message(getString(R.string.video_record_recorder_permission_hint))
                .positiveAction(getString(R.string.video_record_setting))
                .negativeAction(getString(R.string.video_record_cancel));
        AppUtils.showDialogFragment(this, builder);
    }

    private void askCameraPermission() {
        // Offers a jump to system settings; if that screen cannot be opened, a toast explains how
        // to enable the camera instead.
        SimpleDialog.Builder builder =  new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.Short(getString(R.string.video_record_turn_on_camera_permission));
                }
            }
        };
        builder.message(getString(R.string.video_record_camera_permission_hint))
                .positiveAction(getString(R.string.video_record_setting))
                .negativeAction(getString(R.string.video_record_cancel));
        AppUtils.showDialogFragment(LivePushActivity.this, builder);
    }

    public void doSwitchCamera() {
        getStreamMediaCameraPresenter().switchCamera();
    }

    public void doBeauty() {
        hideMoreActions();
        mRenderPresenter.showFeature("effect");
    }

    @Override
    protected void onLiveUserClicked() {
        // Tapping the user area does nothing until the anchor is live.
        if(mLiving) {
            super.onLiveUserClicked();
        }
    }

    @Override
    public void doClose(Boolean showConfirm) {
        // Back-style closing first closes the bottom sheet or an open render feature; only if
        // neither is open does closing go further.
        if (onInterceptBackPressed()) return;
        if (isInPkMode() && mLiving) {
            // During PK the dialog type is 2 when the pk status is PK_ROOM_SHOW_BEGIN, otherwise
            // 3; confirming ends the PK and closes with the end layout.
            int closeType = mLive.pk_status == LivePkConstant.PK_ROOM_SHOW_BEGIN ? 2 : 3;
            SimpleDialog closeDlg = new PkCloseDialog(this, closeType)
                    .positiveActionClickListener(v -> {
                        mPkPresenter.closePk();
                        doCloseLive(true);
                    });
            closeDlg.show();
        } else if ((isAnchorSuspending || getStreamMediaPushPresenter().isPushing() || isMicConnecting())
                && mLiving) {
            SimpleDialog.Builder builder =  new SimpleDialog.Builder(R.style.SimpleDialog){
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    if (isInPkMode()) {
                        mPkPresenter.closeMicConnect();
                    } else {
                        mMicPresenter.doMicCloseConfirm();
                    }
                    doCloseLive(true);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }
            };
            builder.message(getString(R.string.live_close_hint))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppUtils.showDialogFragment(LivePushActivity.this, builder, "live_push_close");
        } else {
            // Nothing live to lose: closes at once, sending the exit message and finishing without
            // the end layout.
            doCloseLive(false);
        }
    }

    @Override
    public boolean onInterceptBackPressed() {
        // Consumption order is the bottom sheet, then the render feature panel, then the base
        // class; returning true means this press was used up.
        if (bottomActionsView.getVisibility() == View.VISIBLE) {
            hideMoreActions();
        } else if (mRenderPresenter.isShowing()) {
            mRenderPresenter.closeFeature();
        } else {
            return super.onInterceptBackPressed();
        }
        return true;
    }

    private void showMoreActions() {
        // The red-envelope entry appears only when the config exists and has enable set.
        boolean showRedPacketEntrance = false;
        RedEnvelopesConfig redEnvelopesConfig = ConfigInfoUtil.instance().getRedEnvelopesConfig();
        if (redEnvelopesConfig != null && redEnvelopesConfig.enable) {
            showRedPacketEntrance = true;
        }

        bottomActionsView
                .title("更多")
                .bind(PushBottomAction.createMoreActions(this, showRedPacketEntrance))
                .setVisibility(View.VISIBLE);
        // The chat list is dimmed to 0.3 while the sheet is open; hideMoreActions restores 1.0 and
        // the transparent navigation bar.
        mAdapter.setAlpha(0.3f);
        WindowUtils.setNonTransparentNavigationBar(this);
    }

    private void hideMoreActions() {
        bottomActionsView.setVisibility(View.GONE);
        mAdapter.setAlpha(1.0f);
        setTransparentNavigationBarIfNeed();
    }

    @Override
    public void showSendRedEnvelopesDialog() {
        hideMoreActions();
        super.showSendRedEnvelopesDialog();
    }

    @Override
    protected void doLiveClose() {
        // Server-driven close: isPassive is false, so no exit message is sent back, but the end
        // layout is shown.
        super.doLiveClose();
        doCloseLive(true, false);
    }

    private void doCloseLive(boolean showCloseLayout) {
        doCloseLive(showCloseLayout, true);
    }

    public void doCloseLive(boolean showCloseLayout, boolean isPassive) {
        // The exit message is sent before the push stops and before the chat room is disconnected,
        // while the socket can still deliver it.
        if (isPassive) {
            doSendExitMsg();
        }
        // Cleared before stopping, so resume and network callbacks no longer try to restart the
        // stream.
        mLiving = false;
        // stopPush() posts the stream delete, unlike the local-only stops used for suspensions and
        // retries.
        stopPush();

        if (showCloseLayout) {
            showLiveEndLayout();
        } else {
            doDisconnectLiveChatRoom();
            finish();
        }
    }

    private void statEndLive() {
        // Three guards stop a report: one was already sent, the duration is zero, or there is no
        // anchor; the flag is set only after a real report.
        if (mEndLiveStated) {
            StatServiceHelper.e(TAG, "statCloseLive: mLiveEndedStated is true, return");
            return;
        }
        if(mLiveDuration == 0){
            StatServiceHelper.e(TAG, "statCloseLive: mLiveDuration is 0, return");
            return;
        }
        User anchor = getAnchor();
        if (anchor == null) {
            StatServiceHelper.e(TAG, "statCloseLive: anchor is null, return");
            return;
        }
        LiveStat.statEndLive(anchor, mLiveDuration, mOnlineUserCount, mLiveGiftCount, mLiveLikeCount);
        mEndLiveStated = true;
    }

    public void doSendExitMsg() {
        sendLiveMessageAndRefreshUI(LiveMessage.createCloseMessage(mUser.getOriginId()));
    }

    protected void doMore(){
        // Opens the sheet only when it is hidden; repeated taps do not rebind it.
        if(bottomActionsView.getVisibility() == View.GONE) {
            showMoreActions();
        }
    }

    @Override
    public User getAnchor() {
        return mUser;
    }

    @Override
    public void toStartLive() {
        // PK and mic connection manage the stream themselves, so here only the connecting overlay
        // is hidden.
        if (isMicConnecting() || isInPkMode()) {
            hideConnecting();
            return;
        }

        // Needs the anchor to have pressed start and the activity to be in the foreground.
        if (!mLiving || !isOnResume || isFinishing()) {
            return;
        }

        // 摄像头已开启、正在推流且未暂停时，无需重新开播
        if (isCameraEnabled() && getStreamMediaPushPresenter().isPushing() && !isAnchorSuspending) {
            return;
        }

        // Any call that gets past the guards turns automatic retry on resume back on.
        mTryStartLiveOnResume = true;

        // No URL or stream id: a new stream is requested. The disabled button guards against
        // duplicate requests, and the request's onFinished enables it again.
        if (TextUtils.isEmpty(mLivePushUrl) || TextUtils.isEmpty(mLiveStreamId)) {
            if (btnStartLive.isEnabled()) {
                btnStartLive.setEnabled(false);
                showConnecting();
                createPushStreamUrl();
            }
        } else {
            // With a room id the push starts at once; otherwise the websocket is connected first,
            // and onWebSocketConnected starts the push.
            if (getRoomId() > 0) {
                startPush();
            } else {
                tryConnectWebSocket();
            }
        }
    }

    @Override
    public void onWebSocketConnected() {
        super.onWebSocketConnected();
        // The push starts only if one is not already running, so a websocket reconnect during a
        // live does not restart the stream.
        if (!getStreamMediaPushPresenter().isPushing()) startPush();
    }

    private void createPushStreamUrl() {
        NetRequest.getInstance().post("https://api.streamhost.example/v1/live/stream/new",
                new NetworkCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Later re-requests in this activity send enable=0.
                        mEnable = 0;
                        mLivePushUrl = jsonObject.optString("rtmp_publish_url");
                        mLiveStreamId = jsonObject.optString("stream_id");
                        LogUtils.d(TAG, "live address:" +
                                mLivePushUrl + ", and stream id:" + mLiveStreamId);
                        // The whole response is parsed as the live model, then its stream id and
                        // URL are overwritten with the values read just above.
                        mLive = BaseResponseExKt.getResponse(new BaseResponse(jsonObject), new TypeToken<CommonVideo>() {
                        });
                        mLive.stream_id = mLiveStreamId;
                        mLive.rtmp_live_url = mLivePushUrl;
                        mShare = mLive.share;
                        // With a share target, sharing opens another app; the websocket is then
                        // connected by onResume when the anchor returns, because mLiving is true.
                        if (mSelectedItem != null) {
                            shareLive();
                        } else {
                            tryConnectWebSocket();
                        }

                        showLiveStartLayout();
                        statPushConfig();
                        // is_first from the server is passed to the start-live stat.
                        boolean isFirst = jsonObject.optBoolean("is_first");
                        statStartLive(isFirst);
                    }

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The trimmed title is also kept in mLiveTitle for the start-live stat.
                        mLiveTitle = etContent.getText().toString().trim();
                        params.put("content", mLiveTitle);
                        params.put("enable", mEnable + "");
                        // Coordinates, city and district are sent only when the anchor left
                        // location on and a valid fix exists.
                        if (tvLocation.isSelected() && mLocation != null && mLocation.isValid()) {
                            params.put("lat", mLocation.latitude + "");
                            params.put("lon", mLocation.longitude + "");
                            params.put("city", mLocation.city);
                            params.put("district", mLocation.district);
                        }
                        // live_source falls back to "2" when no source has been saved.
                        String liveSource = PreferenceUtils.instance().getString("live_push_source",
                                "2");
                        params.put("live_source", liveSource);
                        // req_update_cover is added only for requests made from the setup screen,
                        // not for re-requests during a live.
                        if (isInitUIStatus()) {
                            params.put("req_update_cover", "1");
                        }
                        return params;
                    }

                    @Override
                    public void onFailed(int errorCode, String result) {
                        // A failure during a live leads to a retry; a failure on the setup screen
                        // only hides the overlay and handles the two special codes.
                        if (!isInitUIStatus()) {
                            doRetryPush();
                        } else {
                            hideConnecting();
                            if (errorCode == -1116) {
                                // Code -1116 turns off the automatic start on resume, so the
                                // anchor must tap start again.
                                mTryStartLiveOnResume = false;
                            } else if (errorCode == -1709) {
                                // Code -1709 shows the server's message in a dialog whose positive
                                // action opens the user provider's auth screen.
                                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
                                    @Override
                                    public void onPositiveActionClicked(DialogFragment fragment) {
                                        super.onPositiveActionClicked(fragment);
                                        AppUtils.getInstance().getUserInfoProvider().toAuth(getActivity());
                                    }
                                };
                                builder.message(result)
                                        .negativeAction(getString(R.string.setting_cancel))
                                        .positiveAction(getString(R.string.auth_right_now));
                                AppUtils.showDialogFragment(LivePushActivity.this.getActivity(), builder, "live_push_auth");
                            }
                        }
                        // Every failure except -1709 is also shown as a toast, because -1709
                        // already has its dialog.
                        if (errorCode != -1709) {
                            ToastUtil.Short(result);
                        }
                    }

                    @Override
                    public void onFinished() {
                        btnStartLive.setEnabled(true);
                    }
                }, "new_push", true);
    }

    protected void shareLive() {
        if (mSelectedItem != null) {
            // The selected item's resultCode tells the user provider which platform to share the
            // live to.
            AppUtils.getInstance().getUserInfoProvider().toShare(getActivity(), mLive, mSelectedItem.resultCode);
        }
    }

    @Override
    protected void initWebSocketPresenter() {
        mWebSocketPresenter = new LivePushWebSocketPresenter(this);
    }

    @Override
    public void onLiveRoomDataLoaded(JSONObject jsonObject) {
        // Set before the base class processes the room data, so the admin list is usable as soon
        // as loading completes.
        btnAdminIsClickable = true;
        super.onLiveRoomDataLoaded(jsonObject);
        mWishGiftPresenter.initWishEntranceLabelView(mLiveRoom);
        mFamilyPresenter.loadFamilySupport();
    }

    private void startPush() {
        LogUtils.d(TAG, "live start push " + mLiving);
        // Stops any running local push first (without a delete request), so a start always
        // replaces the previous push.
        stopPush(false);
        getStreamMediaPushPresenter().startPush(mLivePushUrl, mLiveStreamId);
    }

    private void statPushConfig() {
        // The event records "b" for HD or "a" plus a newline for SD, followed by the publish URL.
        QbStatService.onEvent("live_set_bitrate_config", "ErrorReason: " + (isHighQuality() ? "b" : "a\n") + "Url:" + mLivePushUrl);
    }

    private void doRetryPush() {
        LogUtils.d(TAG, "live retry push...");
        // Stops locally and hands mRetryPushRunnable to doReconnectLive, which decides when the
        // retry runs.
        stopPush(false);
        doReconnectLive(mRetryPushRunnable);
    }

    private Runnable mRetryPushRunnable = new Runnable() {
        @Override
        public void run() {
            // 推流地址为空或为该前缀的地址时，清空后重新请求接口获取
            if (TextUtils.isEmpty(mLivePushUrl) || mLivePushUrl.startsWith("rtmp://pili-publish.streamhost.example")) {
                mLivePushUrl = null;
                mLiveStreamId = null;
                toStartLive();
            } else {
                LogUtils.d(TAG, "need startPush");
                startPush();
            }
        }
    };

    @Override
    protected void showLiveStartLayout() {
        super.showLiveStartLayout();
        // Switches from the setup form to the live view and shows the camera-distance guide.
        dynamicAdjustContain.setVisibility(View.VISIBLE);
        rlStartLive.setVisibility(View.GONE);
        llMoreActions.setVisibility(View.GONE);
        showCameraDistanceGuide();
        int count = PreferenceUtils.instance().getInt("liveTimes", 0);
        // 开播3次以内展示，后续不再显示
        if (count > 2 || isGameLive()) {
            hideMoreActions();
        } else {
            showMoreActions();
            PreferenceUtils.instance().putInt("liveTimes", ++count);
        }
    }

    @Override
    public void showConnecting() {
        super.showConnecting();
        // In PK the connecting overlay replaces the camera-distance guide.
        if (mPkPresenter.isInPkMode()) {
            hideCameraDistanceGuide();
        }
    }

    private void showCameraDistanceGuide() {
        View ivGuide = findViewById(R.id.iv_anchor_camera_distance_guide);
        if (ivGuide != null) {
            ivGuide.setVisibility(View.VISIBLE);
            // The guide hides itself after 30 000 ms unless something hides it sooner.
            postDelayed(this::hideCameraDistanceGuide, 30*1000);
        }
    }

    public void hideCameraDistanceGuide() {
        View ivGuide = findViewById(R.id.iv_anchor_camera_distance_guide);
        if (ivGuide != null && ivGuide.getVisibility() != View.GONE) {
            ivGuide.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showBtnActions() {
        super.showBtnActions();
        // Unlike the base class actions, the anchor always gets the More button.
        btnMore.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showLiveEndLayout() {
        super.showLiveEndLayout();
        bottomActionsView.setVisibility(View.GONE);
        rlStartLive.setVisibility(View.GONE);
        if (tvMuteHint != null) tvMuteHint.setVisibility(View.GONE);
        // The camera is closed as soon as the live ends, even if the summary dialog is not shown.
        getStreamMediaCameraPresenter().closeCamera();

        View ivGuide = findViewById(R.id.iv_anchor_camera_distance_guide);
        if (ivGuide != null) {
            ivGuide.setVisibility(View.GONE);
        }

        // A finishing or backgrounded activity skips the summary dialog and finishes directly.
        if (isFinishing() || !isOnResume) {
            finish();
        } else {
            // A new dialog is built only when none is showing, so repeated end events do not stack
            // dialogs; its data is filled in when it appears.
            if (mLiveEndDialog == null || !mLiveEndDialog.isShowing()) {
                mLiveEndDialog = new LivePushEndDialog(this, getAnchor(), this, getRoomId(), mLiveStreamId);
                mLiveEndDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        refreshLiveData();
                    }
                });
                mLiveEndDialog.show();
            }
        }
    }

    private void stopPush() {
        // The plain form always asks for the server-side delete as well.
        stopPush(true);
    }

    public void stopPush(boolean needPost) {
        // The local push always stops; the delete is posted only outside PK, when requested, and
        // when a stream id exists.
        getStreamMediaPushPresenter().stopPush(needPost);
        if (!isInPkMode() && needPost && !TextUtils.isEmpty(mLiveStreamId)) {
            NetRequest.getInstance().post("https://api.streamhost.example/v1/live/stream/delete",
                    new NetworkCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("stream_id", mLiveStreamId);
                            return params;
                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // Clearing the id after deletion means the stream is deleted once, and
                            // the next toStartLive requests a new stream.
                            mLiveStreamId = null;
                        }
                    }, "delete_live", true);
        }
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // The guards in toStartLive decide whether reconnecting actually restarts the push.
        toStartLive();
    }

    @Override
    protected void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        // Only the local push stops; the stream id and URL are kept for the restart on reconnect.
        stopPush(false);
    }

    @Override
    protected void onDestroy() {
        if (mRenderPresenter != null) {
            mRenderPresenter.deInit();
        }
        if (mStickerHelper != null) {
            mStickerHelper.clear();
        }
        StickerDataManager.getInstance().clear();
        // Destroying the activity deletes the stream on the server and removes any pending retry
        // before the base teardown.
        stopPush();
        removeDelayed(mRetryPushRunnable);
        super.onDestroy();
    }

    private OnStreamMediaPushListener getStreamMediaPushPresenter() {
        // The single stream presenter is used through both listener interfaces, so its class must
        // implement both or these casts throw ClassCastException.
        return (OnStreamMediaPushListener) mStreamMediaPresenter;
    }

    private OnStreamMediaCameraListener getStreamMediaCameraPresenter() {
        return (OnStreamMediaCameraListener) mStreamMediaPresenter;
    }

    public StreamMediaPresenter getMediaPushPresenter() {
        return mStreamMediaPresenter;
    }

    private void doAnchorIsGone() {
        // The suspend message goes out only once per suspension and only while pushing; the push
        // is always stopped locally, keeping the stream id for the later resume.
        if (getStreamMediaPushPresenter().isPushing() && !isAnchorSuspending) {
            LiveMessageBase message = LiveMessage.createAnchorSuspendMessage(mUser.getOriginId());
            mWebSocketPresenter.sendMessage(message);
            isAnchorSuspending = true;
        }
        stopPush(false);
    }

    @Override
    protected void doAnchorSuspend() {
    }

    @Override
    protected void doAnchorContinue() {
    }

    @Override
    public void onCallOffHook() {
        doAnchorIsGone();
    }

    @Override
    public void onCallIdle() {
        toStartLive();
        tryConnectWebSocket();
    }

    private boolean refreshLocationUI(){
        // Location counts as on only if services are enabled and the label is selected. For
        // example, services on but label not selected passes false, which clears the selection and
        // shows "location off".
        boolean locationServiceEnabled = isLocationServiceEnabled();
        refreshLocationUI(locationServiceEnabled && tvLocation.isSelected());
        return locationServiceEnabled;
    }

    private boolean refreshLocationUI(boolean locationServiceEnabled){
        if(!locationServiceEnabled) {
            tvLocation.setSelected(false);
            tvLocation.setText(R.string.live_location_off);
        } else {
            // A valid fix shows its city; otherwise the label reads "locating" and the location
            // delegate is started.
            if (mLocation == null || !mLocation.isValid()) {
                tvLocation.setText(R.string.live_locating);
                startLocation();
            } else {
                tvLocation.setText(mLocation.city);
            }
        }
        return locationServiceEnabled;
    }

    private boolean isLocationServiceEnabled(){
        return NearbyEngine.instance().isLocationServiceEnabled(this);
    }

    @Override
    public void doConfirm(boolean isPassive) {
        // Closes the summary dialog before finishing; the isPassive argument is not used here.
        if (mLiveEndDialog != null && mLiveEndDialog.isShowing()) {
            mLiveEndDialog.dismiss();
        }
        finish();
    }



    @Override
    protected void refreshLiveData() {
        //赋值数据
        if(mLiveEndDialog != null && mLiveEndDialog.getWindow() != null) {
            // Only fills a showing summary dialog, which also sends the end stat (itself limited
            // to one report per start).
            if (mLiveEndDialog.isShowing()) {
                mLiveEndDialog.setLiveData(mLiveDuration, mOnlineUserCount, mLiveLikeCount, mLiveGiftCount);
                statEndLive();
            }
        }
    }

    public void doFontSize(){
        boolean pref = false;
        try{
            // The value starts false, so the first toggle enlarges by 1.5. A null value would
            // throw while unboxing, be caught, and be treated as turning enlargement off.
            pref = !fontSizeLiveData.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fontSizeLiveData.setValue(pref);
        mAdapter.setFontSizeRate(pref ? mFontSizeExpandRate : 1/mFontSizeExpandRate);
    }

    private void doNewPush() {
        NetRequest.getInstance().get("https://api.streamhost.example/v1/live/stream/refetch",
                new Callback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // optString with the old URL as default keeps the current URL if the
                        // response lacks the field.
                        mLivePushUrl = jsonObject.optString("rtmp_publish_url", mLivePushUrl);
                        // In PK the refreshed URL is used by retrying the PK mic connection
                        // instead of a plain push.
                        if (isInPkMode()) {
                            mPkPresenter.retryPkMicConnect();
                        } else {
                            startPush();
                        }
                    }
                });
    }

    public void doMute() {
        // Toggles local audio, tells the camera presenter its parameters changed, then syncs the
        // mute hint.
        mStreamMediaPresenter.enableAudio(!mStreamMediaPresenter.mLocalAudioOpen);
        getStreamMediaCameraPresenter().onCameraParamsChanged();
        setMuteButton();
    }

    public boolean isMute() {
        return !mStreamMediaPresenter.mLocalAudioOpen;
    }

    private void setMuteButton() {
        // The hint is inflated from its stub on first use and reused afterwards.
        if (tvMuteHint == null) {
            ViewStub viewStub = findViewById(R.id.viewstub_mute_hint);
            tvMuteHint = (TextView)viewStub.inflate();
        }
        tvMuteHint.setVisibility(mStreamMediaPresenter.mLocalAudioOpen ? View.GONE : View.VISIBLE);
    }

    private void requestLocationPermission() {
        try {
            // On Android M and later the dialog appears only when both coarse and fine location
            // are denied; its action opens the app's settings page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PermissionChecker.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PermissionChecker.PERMISSION_GRANTED) {
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        SystemUtils.jumpAppDetailSettings(getActivity());
                    }
                };
                builder.message(getString(R.string.live_push_location_tips))
                        .negativeAction(getString(R.string.setting_cancel))
                        .positiveAction(getString(R.string.live_to_open));
                AppUtils.showDialogFragment(this, builder, "live_push_location");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doMicConnect(User toUser) {
        // Mic invites are refused during PK, and also while another mic connection is in progress.
        if (isInPkMode()) {
            ToastUtil.Short(R.string.live_mic_pk_limit);
            return;
        }

        if (isMicConnecting()) {
            ToastUtil.Short(R.string.live_mic_inviting_limit);
        } else {
            // Sends a type 1 mic message from this anchor, with an empty requester nick id, to the
            // chosen user.
            String reqOrigin = mUser.getOriginIdStr();
            String reqNickId = "";
            String toOrigin = String.valueOf(toUser.getOrigin());
            String toNickId = toUser.getOriginIdStr();
            sendLiveMessageAndRefreshUI(LiveMessage.createMicMessage(reqOrigin, 1, reqNickId, toOrigin, toNickId));
        }
    }

    @Override
    public void toRefreshLive() {
        super.toRefreshLive();
        LogUtils.w(TAG, "pk clearPkPunishMessage");
        // Clears any pending PK punishment sticker message before restarting the push.
        mStickerHelper.clearPkPunishMessage();
        toStartLive();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 仅处理成功返回的结果
        if (resultCode != RESULT_OK) return;
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Crop.REQUEST_CROP) {
            if (data != null) {
                Uri uri = Crop.getOutput(data);
                String localPath = uri.getPath();
                if (!TextUtils.isEmpty(localPath)) {
                    mSettedAvatarLocalPath = localPath;
                    ivCover.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Uri finalUri = Uri.parse("file://" + mSettedAvatarLocalPath);
                            ivCover.setImageURI(finalUri);
                        }
                    }, 500);
                }
            }
        } else {
            // Results other than the crop go to the picture helper, which handles the capture and
            // gallery steps.
            mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void toSelectPic() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // The picker dialog is created once and reused, so permission results can reach the same
        // instance.
        if(mUserPicSelectDialog == null) {
            mUserPicSelectDialog = new UserPicSelectDialog(this, mPicGetHelper);
        }

        mUserPicSelectDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(mUserPicSelectDialog != null) {
            // Permission results are forwarded so the picker can continue a capture or gallery
            // pick that was waiting on a permission.
            mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    protected boolean filterMessage(LiveMessage message) {
        // Returning true means the message is consumed here; false lets it continue to normal
        // display.
        boolean result;
        switch (message.getMessageType()) {
            case LiveMessageFactory.TYPE_GIFT:
                result = false;
                LiveGiftMessage giftMessage = (LiveGiftMessage) message;
                // Gift messages still display; a PK magic gift also ends the punishment by
                // restoring stickers and clearing the punishment message.
                if (giftMessage.isPkMagicGift()) {
                    LogUtils.w(TAG, "pk 送药水");
                    mPkPresenter.setPkPunishResult(true);
                    mRenderPresenter.recoverSticker();
                    mStickerHelper.clearPkPunishMessage();
                }
                break;
            case 25:
                // Message type 25 restarts the push through the retry path.
                doRetryPush();
                result = true;
                break;
            case 114:
                // Message type 114 carries a face picture that is applied as a sticker.
                doFaceUnityBeauty((LiveFacePictureMessage) message);
                result = true;
                break;
            default:
                result = super.filterMessage(message);
                break;
        }
        return result;
    }

    public void doPkStop() {
        mRenderPresenter.recoverSticker();
    }

    private void doFaceUnityBeauty(LiveFacePictureMessage message) {
        mStickerHelper.applySticker(message);
    }

    public void showToolsView() {
        // Reuses the bottom sheet with tool actions; hideMoreActions closes it the same way as the
        // More sheet.
        bottomActionsView
                .title("装饰美化")
                .bind(PushBottomAction.createToolActions(this))
                .setVisibility(View.VISIBLE);
        mAdapter.setAlpha(0.3f);
        WindowUtils.setNonTransparentNavigationBar(this);
    }
}

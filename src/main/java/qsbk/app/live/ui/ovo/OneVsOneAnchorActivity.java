/*
 * Runs the anchor's side of a one-to-one video date: local camera preview, cover selection and
 * upload, a settings panel for price, the "call on hold" switch and a personal showcase video, and
 * the incoming or outgoing call ring screens. initData(Intent) picks the starting screen; the
 * pre-call screen loads the anchor config from the server, and most setting and start actions wait
 * until that config is present. The config object is shared state that cover, price, free-card,
 * tips and video steps read and update in place. Room creation, the on-hold switch and room
 * closing are chained network requests whose callbacks update OneVsOneHelper's room id and on-hold
 * flag and restore the switch on failure.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.map.Location;
import qsbk.app.core.map.LocationCache;
import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.UrlSwitcher;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.upload.UploadListener;
import qsbk.app.core.upload.UploadManager;
import qsbk.app.core.upload.UploadTask;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DateUtil;
import qsbk.app.core.utils.FormatHelper;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PictureGetHelper;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.OneVsOneConfig;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.stream.OnStreamMediaPushListener;
import qsbk.app.live.stat.OvoStat;
import qsbk.app.live.ui.upload.VideoUploadActivity;

/**
 * Extends the shared one-to-one activity with anchor-only behaviour and implements WebInterface so
 * a web plugin can start activities and receive their results through this screen.
 */
@Route(path = ARouterConstants.Path.OneVsOne.NEW)
public class OneVsOneAnchorActivity extends OneVsOneActivity implements WebInterface {
    /**
     * Request code for the showcase-video picker; onActivityResult uses it to tell a picked video
     * apart from cover-crop and plugin results.
     */
    private static final int REQ_CODE_SELECT_SHOW_VIDEO = 0x1101;
    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000), passed to LocationCache.getLocation
     * when data is first loaded.
     */
    private static final long INNER = 2 * 60 * 1000;
    /**
     * Each fix the delegate reports overwrites mLocation; the lambda returns null because the
     * callback type expects a return value. The delegate stays idle until startLocation enables
     * it.
     */
    private final LocationDelegate mLocationDelegate = new LocationDelegate(getLifecycle(), false, location -> {
        mLocation = location;
        return null;
    });
    /**
     * Last known location, first from the cache and then from the delegate; it may stay null, in
     * which case room creation gets null and the video deliver request omits the coordinate and
     * city fields.
     */
    private Location mLocation;
    /**
     * Cover shown on the start screen, either a remote URL or a local file path from cropping.
     */
    private String mAvatarUrl;
    /**
     * True when mAvatarUrl is already a remote URL or has been uploaded; toStart uploads the cover
     * first while this is false.
     */
    private boolean mAvatarUploaded = false;
    private SimpleDraweeView mCoverSdv;
    private PictureGetHelper mPicGetHelper;
    private Plugin mWebPlugin;
    private OneVsOneConfig mOneVsOneConfig;
    private TextView mStartTipsTextView;
    private View mStartBtn;
    private TextView mTodayProfitTextView;
    private LiveActivityPresenter mLiveActivityPresenter;
    private TextView mDialStatusTv;
    private View mAnchorDataLayout;
    private View mCoverLayout;
    private String mLivePushUrl;
    private String mLiveStreamId;
    private long mCallIncome;

    /**
     * 个人展示视频上传相关
     */
    private FeedItem mShowVideo;
    /**
     * Percent shown in the upload dialog, from 0 to 100; both the timer below and real upload
     * progress write it.
     */
    private int mShowVideoUploadProgress;
    /**
     * Steady timer: each run adds one percent and re-posts itself until the value reaches 100,
     * then stops re-posting but still refreshes the dialog once. handleVideoShowUploadResult
     * removes it when the upload ends.
     */
    private final Runnable mRefreshVideoShowUploadProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowVideoUploadProgress < 100) {
                mShowVideoUploadProgress++;
                postDelayed(this, 1000);
            }
            notifyShowVideoUploadProgress();
        }
    };
    /**
     * Set from the launch intent's "next" extra; once a config load succeeds the settings panel
     * opens, and the flag is cleared so later reloads do not reopen it.
     */
    private boolean mShowSettingUIAfterConfigLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picture helper gets the saved state so an image pick or crop in progress can resume
        // after the activity is recreated.
        mPicGetHelper = new PictureGetHelper(this, savedInstanceState);
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_one_vs_one_anchor_activity;
    }

    @Override
    protected void bindViewManually() {
        super.bindViewManually();
        mDialStatusTv = findViewById(R.id.tv_dial_status);
        mAnchorDataLayout = findViewById(R.id.container_anchor_data);
        mTodayProfitTextView = findViewById(R.id.tv_today_profit);
        mCoverLayout = findViewById(R.id.container_cover);
        mCoverSdv = findViewById(R.id.iv_cover);
        mStartTipsTextView = findViewById(R.id.tv_start_tips);
        mStartBtn = findViewById(R.id.btn_start);
        ((TextView) findViewById(R.id.tv_balance_alert_title)).setText("对方余额不足");
        ((TextView) findViewById(R.id.tv_balance_alert_content)).setText("约会即将结束");
    }

    @Override
    protected void bindClickManually() {
        super.bindClickManually();
        // The cover area, beauty, settings and start buttons all route to this activity's onClick,
        // which handles settings, cover and start and passes the rest to the base class.
        findViewById(R.id.ll_cover).setOnClickListener(this);
        findViewById(R.id.btn_beauty).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mLiveActivityPresenter = new LiveActivityPresenter(this);
        // Swaps the canvas-menu icon for the anchor variant and shows the gift income text, which
        // onUpdateCallData fills during a call.
        mCanvasMenuIv.setImageResource(R.drawable.live_ovo_ic_other_canvas_selector);
        mGiftIncomeTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        super.initData();
        // Without a logged-in user nothing below can work, so the screen closes at once.
        if (mUser == null) {
            finish();
        } else {
            onUpdateCover(mUser.getAvatar());
            // Seeds mLocation from the cache so room creation has a location even before the
            // delegate reports a new fix.
            mLocation = LocationCache.getInstance().getLocation(INNER);
            startLocation();
        }
    }

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        // An anchor already online has a room id, so the video view is reset and the socket joins
        // that room right away.
        if (OneVsOneHelper.isOnlineAnchor()) {
            mMicPresenter.resetVideoView();
            initWebSocket();
        }
        // Three start states: a present mOneVsOne means the anchor started the call; a launch from
        // the socket or a notification means an incoming call; anything else is the idle pre-call
        // screen.
        if (mOneVsOne != null) {
            showStartCallUserUI();
        } else if (TextUtils.equals(mFrom, "websocket")
                || TextUtils.equals(mFrom, "通知")) {
            showCallRingUI();
        } else {
            showInitUIBeforeCall();
            // Read after showInitUIBeforeCall has started loadConfig, but the request completes
            // asynchronously, so the flag is set before onSuccess checks it.
            mShowSettingUIAfterConfigLoaded = intent.getBooleanExtra("next", false);
        }
    }

    /**
     * Fetches the anchor's config under the "data1v1" key and refreshes the cover, tips, today's
     * income, activity banners and the stored price. It is called again by any action that finds
     * the config missing.
     */
    private void loadConfig() {
        NetRequest.getInstance()
                .get("https://live.ovo-app.example/v1/onematch/anchor/prepare4date", new Callback() {
                    @Override
                    public void onPreExecute() {
                        // The blocking dialog appears only on the first load; reloads with a
                        // config already present happen quietly.
                        if (mOneVsOneConfig == null) {
                            showSavingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // A response without parseable config leaves mOneVsOneConfig null, so the
                        // UI is not updated and the next setting or start action triggers another
                        // load.
                        mOneVsOneConfig = BaseResponseExKt.getResponse(response, "data1v1", new TypeToken<OneVsOneConfig>() {
                        });
                        if (mOneVsOneConfig != null) {
                            onUpdateCover(mOneVsOneConfig.cover);
                            mStartTipsTextView.setText(mOneVsOneConfig.tips);
                            String incomeContent = String.format("今日赚取 %s 魅力", FormatUtils.formatDecimal(mOneVsOneConfig.income));
                            setTextNumberHighlight(mTodayProfitTextView, incomeContent);
                            mLiveActivityPresenter.showActivity(mOneVsOneConfig.activities);
                            OneVsOneHelper.updateVideoChatPrice(mOneVsOneConfig.my_price);

                            // Opening the settings here, after the config is stored, is what lets
                            // showSettingUI pass its null check instead of looping back into
                            // loadConfig.
                            if (mShowSettingUIAfterConfigLoaded) {
                                mShowSettingUIAfterConfigLoaded = false;
                                showSettingUI();
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }
                }, "ovo_config", true);
    }

    /**
     * Colours the text between the first and last space, which is how every caller marks the
     * number. Example: "今日赚取 12.5 魅力" has spaces at index 4 and 9, so the span covers index 4 to
     * 9, the leading space plus "12.5".
     */
    private void setTextNumberHighlight(View view, String content) {
        int indexStart = content.indexOf(" ");
        int indexEnd = content.lastIndexOf(" ");
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00D7E7")), indexStart, indexEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) view).setText(builder);
    }

    /**
     * Opens the privilege page with the config's explanation text and redirect path; if the config
     * carries no permission text nothing is shown and the caller's action simply stops.
     */
    private void showWithoutGrandDialog() {
        if (mOneVsOneConfig.permission_req != null && mOneVsOneConfig.permission_req.txt != null) {
            ARouter.getInstance().build("/ovo/privilege")
                    .withString("content",
                            mOneVsOneConfig.permission_req.txt)
                    .withString("path", mOneVsOneConfig.permission_req.rdt_url)
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(this);
        }
    }

    /**
     * Enables the lifecycle-bound delegate so fixes start arriving in mLocation.
     */
    protected void startLocation() {
        mLocationDelegate.setEnabled(true);
    }


    @Override
    protected void showUserInfo() {
        // The peer comes from the web socket presenter, see getPeer.
        User peer = getPeer();
        // The call's author is shown only when it has a platform id and the socket peer does not;
        // otherwise the base class shows its default user.
        if (mOneVsOne == null || mOneVsOne.author == null
                || TextUtils.isEmpty(mOneVsOne.author.getPlatformIdStr())
                || (peer != null && !TextUtils.isEmpty(peer.getPlatformIdStr()))) {
            super.showUserInfo();
        } else {
            showUserInfo(mOneVsOne.author);
        }
    }

    /**
     * Joins the socket room for the room id currently stored in OneVsOneHelper, so it is called
     * again after each room creation to pick up the new id.
     */
    protected void initWebSocket() {
        final LiveRoom room = new LiveRoom(OneVsOneHelper.getRoomId());
        mWebSocketPresenter.initWebSocket(room, true);
        mWebSocketPresenter.setAnchor(mUser);
        // The other party is the call's author when the anchor started the call, otherwise the
        // peer the socket already knows.
        mWebSocketPresenter.setUser((mOneVsOne != null && mOneVsOne.author != null) ? mOneVsOne.author : getPeer());
        // When the anchor placed the call, the socket is marked as not the accepting side, which
        // changes the ring screen's wording.
        if (mOneVsOne != null) {
            mWebSocketPresenter.setAcceptor(false);
        }
    }

    /**
     * The stream presenter from the base class is cast to its push interface; push start, stop and
     * state checks all go through here.
     */
    private OnStreamMediaPushListener getStreamMediaPushPresenter() {
        return (OnStreamMediaPushListener) mStreamMediaPresenter;
    }

    /**
     * Hides every idle and settings element and shows the caller's intro. Which ring layout
     * appears depends on whether the anchor is pushing a waiting stream at the time.
     */
    @Override
    public void showCallRingUI() {
        super.showCallRingUI();
        closeSettingUi();
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        onUpdateTipsContent();
        // While already pushing, the anchor was waiting for callers, so the ring is answered
        // automatically: push stops without closing and an ACCEPT message is sent over the socket.
        if (getStreamMediaPushPresenter().isPushing()) {
            mAnchorInfoTextView.setVisibility(View.GONE);
            mCallActionLayout.setVisibility(View.GONE);
            stopPush(false);
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.ACCEPT);
        } else {
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            mAnchorInfoTextView.setText(mWebSocketPresenter.isAcceptor() ? getString(R.string.live_one_vs_one_invite_accept_tips) : "等待对方接受邀请");
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT);
            mAnchorInfoTextView.setTextSize(14);
            mAnchorIntroTextView.setVisibility(View.VISIBLE);

            // Free cards from either the call data or the socket make this a free call, so a fixed
            // label replaces the per-minute price.
            boolean isVip = (mOneVsOne != null && mOneVsOne.freeCardCount > 0) || mWebSocketPresenter.mFreeCardCount > 0;
            String result = isVip ? "新用户呼叫" : FormatHelper.format("%d钻/分钟", OneVsOneHelper.getVideoChatPrice());
            mAnchorIntroTextView.setText(result);

            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorIntroTextView.setTextSize(16);

            mCallActionLayout.setVisibility(View.VISIBLE);
            mHandOffBtn.setVisibility(View.VISIBLE);
            mAcceptBtn.setVisibility(View.VISIBLE);
            loadUserInfo(mUser);
        }
    }

    /**
     * The anchor placed this call, so the ring screen is reused without the accept button, leaving
     * only hang up.
     */
    private void showStartCallUserUI() {
        showCallRingUI();
        mAcceptBtn.setVisibility(View.GONE);
    }

    @Override
    public void onMicConnected() {
        // If the call connects before the peer's info row was shown, it is filled first so the
        // base class finds it ready.
        if (mUserInfoLinearLayout.getVisibility() != View.VISIBLE) {
            initUserInfo();
        }
        super.onMicConnected();
        LogUtils.d(TAG, "onMicConnected()");
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        hideStartLiveTipsView();
    }

    @Override
    public void onMicDisconnected() {
        super.onMicDisconnected();
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
    }

    /**
     * Settings, cover and start are handled here; every other id falls through to the base class.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_setting) {
            showSettingUI();
        } else if (i == R.id.ll_cover) {
            toSelectPic();
        } else if (i == R.id.btn_start) {
            toStart();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Opens the home tab's live sub-list and closes this screen, leaving the anchor on the user
     * list.
     */
    private void jumpToHomeMaleUserList() {
        ARouter.getInstance().build("/home/tab").withString("tab", "live").withString("subTab", "maleuserlist").navigation();
        finish();
    }

    /**
     * Gate for cover, price and start actions. Returns false without a config and starts loading
     * it, so the user must tap again once it arrives; returns false and shows the privilege page
     * when the helper reports no privilege.
     */
    private boolean checkPrivilege() {
        if (mOneVsOneConfig == null) {
            loadConfig();
            return false;
        }
        boolean hasPrivilege = OneVsOneHelper.hasPrivilege();
        if (!hasPrivilege) {
            showWithoutGrandDialog();
        }
        return hasPrivilege;
    }

    /**
     * Builds the settings panel from the current config; without a config it only starts a load
     * and returns.
     */
    private void showSettingUI() {
        if (mOneVsOneConfig == null) {
            loadConfig();
            return;
        }
        {
            // The stub is in the hierarchy only until its first inflate, so later calls find null,
            // skip inflating and reuse the already inflated container.
            ViewStub viewStub = findViewById(R.id.stub_setting);
            if (viewStub != null) {
                viewStub.inflate();
            }
            View settingView = findViewById(R.id.container_setting);
            settingView.setVisibility(View.VISIBLE);
            TextView callPriceTextView = findViewById(R.id.tv_call_price);
            callPriceTextView.setText(String.format("%s钻/分钟", mOneVsOneConfig.my_price));
            callPriceTextView.setOnClickListener(v -> {
                if (checkPrivilege()) {
                    showCallPricePickerView();
                }
            });

            ((TextView) findViewById(R.id.tv_call_price_tips)).setText(mOneVsOneConfig.price_intro);

            // The switch starts from the helper's on-hold flag, and its listeners run the server
            // round trips below.
            final SwitchButton callOnHoldSwitchBtn = findViewById(R.id.btn_status);
            callOnHoldSwitchBtn.init(OneVsOneHelper.isCallOnHold());
            callOnHoldSwitchBtn.setTriggerListener(new SwitchButton.OnTriggerListener() {
                @Override
                public void on() {
                    // Shared failure path for both steps of turning on: flips the switch back,
                    // marks on-hold off locally and records a failed open.
                    NetworkRequestBuilder.OnFailed onOffFailedAfterOpenRoom = (code, msg) -> {
                        callOnHoldSwitchBtn.trigger(!callOnHoldSwitchBtn.isOn());
                        switchCallOnHoldConfig(false);
                        OvoStat.statOvoVideoOpenClick(false, false, msg);
                    };
                    // Runs after the server switch succeeded: records on-hold as on locally and
                    // records a successful open.
                    NetworkRequestBuilder.OnSuccessCallback onOffSuccessCallbackAfterOpenRoom = r -> {
                        switchCallOnHoldConfig(true);
                        OvoStat.statOvoVideoOpenClick(true, true, "");
                    };
                    // Turning on needs a room first; only after room creation succeeds is the
                    // server switch set to on.
                    NetworkRequestBuilder.OnSuccessCallback onCreateRoomSuccess = r -> {
                        switchCallOnHold(true, onOffSuccessCallbackAfterOpenRoom, onOffFailedAfterOpenRoom);
                    };

                    // Create room and then switch server config on.
                    createLiveRoom(onCreateRoomSuccess, onOffFailedAfterOpenRoom);
                }

                @Override
                public void off() {
                    // Failure path for turning off: flips the switch back and keeps on-hold on
                    // locally, since the room may still be open.
                    NetworkRequestBuilder.OnFailed onOffFailedAfterCloseRoom = (code, msg) -> {
                        callOnHoldSwitchBtn.trigger(!callOnHoldSwitchBtn.isOn());
                        switchCallOnHoldConfig(true);
                        OvoStat.statOvoVideoOpenClick(true, false, msg);
                    };
                    // switch server config off and then close room
                    NetworkRequestBuilder.OnSuccessCallback onOffSuccessCallbackAfterCloseRoom = r -> createReqBuilderOfCloseLiveRoom()
                            .onPreExecute(() -> showSavingDialog())
                            .onSuccess((NetworkRequestBuilder.OnSuccessCallback) r1 -> {
                                OneVsOneHelper.updateRoomId(0);
                                switchCallOnHoldConfig(false);
                                disconnectWebSocket();
                                OvoStat.statOvoVideoOpenClick(false, true, "");
                            })
                            .onFailed(onOffFailedAfterCloseRoom)
                            .onFinished(() -> hideSavingDialog())
                            .request();
                    // Turning off runs in the opposite order: the server switch goes off first,
                    // then the room is closed; the room id goes to 0 and the socket disconnects
                    // only after the close succeeds.
                    switchCallOnHold(false, onOffSuccessCallbackAfterCloseRoom, onOffFailedAfterCloseRoom);
                }
            });
            ((TextView) findViewById(R.id.tv_status_tips)).setText(mOneVsOneConfig.callOnHoldIntro);

            // setup free card related
            boolean allow_free_card = mOneVsOneConfig.allow_free_card; // 允许免费卡通话
            // The stored flag defaults to allow_free_card and is written as false once shown.
            // Example: free cards allowed and nothing stored shows the "new" mark now and hides it
            // on every later opening.
            boolean showFreeCardNewMark = PreferenceUtils.instance().getBoolean("ovo_free_card_new", allow_free_card);// 显示免费卡新标签
            if (showFreeCardNewMark) {// 标记为已读
                PreferenceUtils.instance().putBoolean("ovo_free_card_new", false);
            }
            findViewById(R.id.tv_free_card_title).setVisibility(allow_free_card ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_free_card_new).setVisibility(showFreeCardNewMark ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(R.id.tv_free_card_tips)).setVisibility(allow_free_card ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(R.id.tv_free_card_tips)).setText(mOneVsOneConfig.free_card_intro);

            setupSettingVideoUi();

            WindowUtils.setNonTransparentNavigationBar(this);
        }
    }


    /************************ 个人展示视频上传相关 ************************/
    private void setupSettingVideoUi() {
        // Fills the showcase-video part of the settings panel: help popup, current preview, upload
        // and delete buttons, and which of them is visible for the video's status.
        findViewById(R.id.live_ovo_setting_iv_video_question)
                .setOnClickListener(this::showShowVideoDesc);

        SimpleDraweeView sdvVideoCover = findViewById(R.id.live_ovo_setting_sdv_video_cover);
        // An empty URI clears the preview when the config has no video.
        sdvVideoCover.setImageURI(mOneVsOneConfig != null && mOneVsOneConfig.showVideo != null
                ? mOneVsOneConfig.showVideo.previewUrl
                : "");

        SimpleDraweeView sdvVideoUpload = findViewById(R.id.live_ovo_setting_sdv_video_upload);
        // Picking a video returns through onActivityResult with REQ_CODE_SELECT_SHOW_VIDEO.
        sdvVideoUpload.setOnClickListener(v -> VideoUploadActivity.launch(OneVsOneAnchorActivity.this, REQ_CODE_SELECT_SHOW_VIDEO));

        findViewById(R.id.live_ovo_setting_btn_video_delete)
                .setOnClickListener(v -> showDeleteShowVideoDialog(sdvVideoCover));
        // Status 1 is used when there is no video, which shows only the upload button.
        setupShowVideoActionView(mOneVsOneConfig != null && mOneVsOneConfig.showVideo != null
                ? mOneVsOneConfig.showVideo.status
                : 1
        );
    }

    /**
     * Asks for confirmation, then sends a delete request for the anchor's showcase video and
     * resets the panel to the no-video state on success.
     */
    private void showDeleteShowVideoDialog(SimpleDraweeView coverSdv) {
        // The cover view is held weakly so the pending request does not keep the panel's view
        // alive; it is checked for null before use.
        WeakReference<SimpleDraweeView> coverSdvRef = new WeakReference<>(coverSdv);
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                NetworkRequestBuilder
                        .url("https://api.ovo-app.example/v1/onematch/scattered/video")
                        .method(1)
                        .lifecycle(OneVsOneAnchorActivity.this.getActivity())
                        .params("source", UserInfoProviderHelper.getUserOriginStr())
                        .params("source_id", UserInfoProviderHelper.getUserIdStr())
                        .params("action", "del")
                        .onSuccess((NetworkRequestBuilder.OnSuccessCallback) response -> {
                            ToastUtil.Short("删除成功");
                            // After a successful delete the preview, the cached config fields and
                            // the buttons are all reset to status 1, so reopening the panel
                            // matches the server.
                            if (coverSdvRef.get() != null) {
                                coverSdvRef.get().setImageURI("");
                            }
                            if (mOneVsOneConfig != null && mOneVsOneConfig.showVideo != null) {
                                mOneVsOneConfig.showVideo.previewUrl = "";
                                mOneVsOneConfig.showVideo.status = 1;
                            }
                            setupShowVideoActionView(1);
                        })
                        .onFailed((code, msg) -> {
                            ToastUtil.Short("删除失败");
                        })
                        .request();
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message("确定要删除个人展示视频吗？")
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(this, builder);
    }

    /**
     * Shows a small text bubble centred above the help icon; tapping outside dismisses it.
     */
    private void showShowVideoDesc(View v) {
        FrameLayout container = new FrameLayout(this);
        container.setBackgroundResource(R.drawable.live_level_intro_bg);
        int space = WindowUtils.dp2Px(8);
        container.setPadding(space, space, space, space);


        TextView contentTextView = new TextView(this);
        contentTextView.setTextSize(12);
        contentTextView.setTextColor(getResources().getColor(R.color.text_color_title));
        contentTextView.setBackgroundResource(R.drawable.live_level_intro);
        contentTextView.setText("用户查看你的资料时将全屏展示此视频，越美观的才艺视频将越能吸引用户拨打哦～");

        int width = WindowUtils.dp2Px(174);
        int height = WindowUtils.dp2Px(72);

        container.addView(contentTextView, new FrameLayout.LayoutParams(width, height));

        // WRAP_CONTENT lets the popup take the container size: the fixed text box plus the padding
        // on both sides.
        final PopupWindow popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        // showAsDropDown places the popup below the anchor's bottom-left corner. x centres it:
        // with a 174dp box and 8dp padding the popup is 190dp wide, so over a 20dp icon x is -(190
        // - 20) / 2 = -85dp. y lifts it by the icon height plus the popup height so it sits just
        // above the icon.
        int x = -(width + 2 * space - v.getWidth()) / 2;
        int y = -v.getHeight() - height - 2 * space;

        popup.showAsDropDown(v, x, y);
    }

    /**
     * Maps the video status to the buttons: 0 or 1 shows upload, 2 shows the checking label, 4
     * shows delete, and any other value hides all three. Each view is null-checked because the
     * settings stub may not be inflated yet.
     */
    private void setupShowVideoActionView(int status) {
        SimpleDraweeView sdvVideoUpload = findViewById(R.id.live_ovo_setting_sdv_video_upload);
        if (sdvVideoUpload != null) {
            // 1 is the status set after deleting and the default when no video exists.
            boolean isShow = (status == 0 || status == 1);
            sdvVideoUpload.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        TextView tvVideoChecking = findViewById(R.id.live_ovo_setting_tv_video_checking);
        if (tvVideoChecking != null) {
            tvVideoChecking.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        }

        Button btnVideoDelete = findViewById(R.id.live_ovo_setting_btn_video_delete);
        if (btnVideoDelete != null) {
            btnVideoDelete.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resets progress to 0, shows the dialog, starts the steady timer and requests an upload token
     * for the picked file. Without a picked video it only shows a hint.
     */
    private void uploadShowVideo() {
        if (mShowVideo != null) {
            mShowVideoUploadProgress = 0;
            notifyShowVideoUploadProgress();
            // The timer keeps the dialog moving while real progress events are slow or absent.
            postDelayed(mRefreshVideoShowUploadProgressRunnable);
            getShowVideoUploadToken(mShowVideo.video_url);
        } else {
            ToastUtil.Short(R.string.feed_video_select_hint);
        }
    }

    /**
     * Each call re-shows the saving dialog with the current percent; the dialog method is called
     * for every refresh, both from the timer and from upload progress.
     */
    private void notifyShowVideoUploadProgress() {
        showSavingDialog(getString(R.string.video_uploading_progress, mShowVideoUploadProgress));
    }

    // 获取视频上传token并上传
    private void getShowVideoUploadToken(String filePath) {
        // Hands the file to UploadManager, which first fetches an upload token with the request
        // built here and then uploads with the user's token and creator id.
        LogUtils.d(TAG, "getShowVideoUploadToken: filePath = %s", filePath);
        NetworkRequestBuilder tokenBuilder = NetworkRequestBuilder.url("https://api.ovo-app.example/v1/community/upload/video")
                .method(1)
                .lifecycle(OneVsOneAnchorActivity.this)
                .param("offset", "0")
                .param("origin_sound", "1");
        // Progress, failure and success from the upload all feed the same dialog and result
        // handler.
        UploadTask uploadTask = new UploadTask()
                .setType(UploadTask.TYPE_VIDEO)
                .setPath(filePath)
                .params("token", UserInfoProviderHelper.getToken())
                .params("creator_id", UserInfoProviderHelper.getUserPlatformIdStr())
                .setUploadTokenGetBuilder(tokenBuilder)
                .setUploadListener(new UploadListener() {
                    @Override
                    public void onProgressUpdate(double progress) {
                        // Real progress never moves the value backward. Example: timer at 40 and
                        // upload reporting 0.35 gives max(35, 40) = 40.
                        mShowVideoUploadProgress = Math.max((int) (progress * 100), mShowVideoUploadProgress);
                        notifyShowVideoUploadProgress();
                    }

                    @Override
                    public void onFailed(int errorCode, String errorException) {
                        // The dialog is hidden before the failure handler, which posts its own
                        // toast and hide.
                        LogUtils.d(TAG, "getShowVideoUploadToken: failed");
                        hideSavingDialog();
                        handleVideoShowUploadResult(false, null);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        handleVideoShowUploadResult(true, response);
                        hideSavingDialog();
                    }
                });
        UploadManager.getInstance().newCall(uploadTask);
    }

    /**
     * Ends the upload phase: stops the steady timer, then on success publishes the uploaded item
     * as the anchor's showcase video; on failure only a toast is posted.
     */
    private void handleVideoShowUploadResult(boolean result, JSONObject response) {
        LogUtils.d(TAG, "handleVideoShowUploadResult: result " + result);
        // Removing the timer first stops it from re-showing the progress dialog after the result
        // is handled.
        removeDelayed(mRefreshVideoShowUploadProgressRunnable);
        // A success without a response body is treated like a failure.
        if (result && response != null) {
            NetworkRequestBuilder.url("https://api.ovo-app.example/v1/community/deliver")
                    .lifecycle(OneVsOneAnchorActivity.this)
                    .params(() -> {
                        Map<String, String> params = new HashMap<>();
                        params.put("res_type", "1");
                        params.put("content", "");
                        params.put("ids", String.valueOf(response.optLong("id")));
                        params.put("as_auth_video", "1");
                        // Location fields are sent only when a fix is known.
                        if (mLocation != null) {
                            params.put("lat", String.valueOf(mLocation.latitude));
                            params.put("lon", String.valueOf(mLocation.longitude));
                            params.put("city", mLocation.city);
                            params.put("district", mLocation.district);
                        }
                        return params;
                    })
                    .method(1)
                    .onSuccess((NetworkRequestBuilder.OnSuccess) response1 -> {
                        hideSavingDialog();
                        String message = response1.optString("msg");
                        ToastUtil.Long(TextUtils.isEmpty(message) ? getString(R.string.video_upload_success) : message);
                        // The user's community count is raised locally to include the new post.
                        AppUtils.getInstance().getUserInfoProvider().getUser().communityCount++;
                        SimpleDraweeView sdvVideoCover = findViewById(R.id.live_ovo_setting_sdv_video_cover);
                        if (mOneVsOneConfig != null && sdvVideoCover != null) {
                            // The local file is used as the preview immediately, so no remote
                            // preview is needed while the video is being checked.
                            Uri uri = UriUtil.getUriForFile(new File(mShowVideo.video_url));
                            OneVsOneConfig.ShowVideo showVideo = mOneVsOneConfig.showVideo;
                            if (showVideo == null) {
                                showVideo = new OneVsOneConfig.ShowVideo();
                                mOneVsOneConfig.showVideo = showVideo;
                            }
                            // Status 2 shows the checking label, and the cached config is created
                            // on demand so a later panel rebuild shows the same state.
                            showVideo.status = 2;
                            showVideo.previewUrl = uri.toString();
                            sdvVideoCover.setImageURI(uri);
                            setupShowVideoActionView(2);
                        }
                    })
                    .onFailed((code, message) -> {
                        hideSavingDialog();
                    })
                    .request();
        } else {
            // The failure toast is posted rather than shown inline, and the dialog is hidden again
            // in the same posted step.
            postDelayed(() -> {
                ToastUtil.Long(R.string.video_upload_fail);
                hideSavingDialog();
            });
        }
    }

    /**
     * Updates only local state, the cached config and the helper's flag; the server side is
     * changed by switchCallOnHold.
     */
    private void switchCallOnHoldConfig(boolean isOn) {
        LogUtils.d(TAG, "OVO-OPT:::switchCallOnHoldConfig: isOn = %b", isOn);
        if (mOneVsOneConfig != null) {
            mOneVsOneConfig.callOnHold = isOn;
        }
        OneVsOneHelper.updateCallOnHold(isOn ? 1 : 0);
    }

    /**
     * Sends the on-hold value to the server as "1" or "0" and leaves success and failure handling
     * to the caller's callbacks.
     */
    private void switchCallOnHold(boolean isOn, NetworkRequestBuilder.OnSuccessCallback onSuccessCallback, NetworkRequestBuilder.OnFailed onFailed) {
        LogUtils.d(TAG, "OVO-OPT:::switchCallOnHold: isOn = %b", isOn);
        NetworkRequestBuilder.url("https://live.ovo-app.example/v1/onematch/call_on_hold/switch")
                .method(1)
                .lifecycle(this)
                .tag("switch_call_on_hold")
                .params("source", UserInfoProviderHelper.getUserOriginStr())
                .params("source_id", UserInfoProviderHelper.getUserIdStr())
                .params("call_on_hold", isOn ? "1" : "0")
                .onSuccess(onSuccessCallback)
                .onFailed(onFailed)
                .request();
    }

    /**
     * With null callbacks, createLiveRoom re-enters toStart after the room is created.
     */
    private void createLiveRoomAndStart() {
        createLiveRoom(null, null);
    }

    /**
     * Create a new live room.
     * If callback is null, invoke {@link #toStart()} next.
     */
    private void createLiveRoom(NetworkRequestBuilder.OnSuccessCallback onSuccessCallback, NetworkRequestBuilder.OnFailed onFailed) {
        // Creates a room with the current location and the call type from the socket presenter. A
        // room id is stored only when positive, the socket is re-initialised for it, and then
        // either the callback or toStart runs.
        LogUtils.d(TAG, "OVO-OPT:::createLiveRoom() called");
        // The call type follows the socket presenter's current video or audio mode.
        String callType = mWebSocketPresenter.isVideoCallType() ? "video" : "audio";
        OneVsOneHelper.createReqBuilderOfCreateOvoLiveRoom(mLocation, callType)
                .onPreExecute(this::showSavingDialog)
                .onSuccess((NetworkRequestBuilder.OnSuccessCallback) response -> {
                    LiveRoom room = BaseResponseExKt.getResponse(response, new TypeToken<LiveRoom>() {
                    });
                    // A missing room or a non-positive id leaves the stored id unchanged.
                    if (room != null && room.roomID > 0) {
                        OneVsOneHelper.updateRoomId(room.roomID);
                    }
                    // The socket must rejoin so it uses the room id just stored.
                    initWebSocket();// reInit web socket room id
                    // Callers that chain steps, like the on-hold switch, get the response;
                    // otherwise the start flow continues.
                    if (onSuccessCallback != null) {
                        onSuccessCallback.call(response);
                    } else {
                        toStart();
                    }
                })
                .onFailed((code, msg) -> {
                    if (onFailed != null) {
                        onFailed.call(code, msg);
                    }
                })
                .onFinished(this::hideSavingDialog)
                .request();
    }

    /**
     * Returns an unsent close-room request so callers can attach their own callbacks, silence flag
     * and dialogs before calling request().
     */
    private NetworkRequestBuilder createReqBuilderOfCloseLiveRoom() {
        LogUtils.d(TAG, "OVO-OPT:::createReqBuilderOfCloseLiveRoom() called");
        return NetworkRequestBuilder.url("https://live.ovo-app.example/v1/onematch/close1v1")
                .method(1)
                .lifecycle(this)
                .params("source", UserInfoProviderHelper.getUserOriginStr())
                .params("source_id", UserInfoProviderHelper.getUserIdStr());
    }

    /**
     * Shows a wheel of the config's allowed prices and posts the chosen one; on success the cached
     * price and the label are updated.
     */
    private void showCallPricePickerView() {
        final List<String> options = mOneVsOneConfig.price_range;
        OptionsPickerView callPricePicker = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            // The index is checked against the list so a picker callback with no valid choice
            // sends nothing.
            if (options1 >= 0 && options1 < options.size()) {
                final String option = options.get(options1);
                NetRequest.getInstance()
                        .post("https://live.ovo-app.example/v1/onematch/modify/price", new Callback() {
                            @Override
                            public void onPreExecute() {
                                showSavingDialog();
                            }

                            @Override
                            public void onSuccess(BaseResponse response) {
                                // The option string must parse as an integer for my_price; the
                                // label reuses the same string.
                                mOneVsOneConfig.my_price = Integer.parseInt(option);
                                ((TextView) findViewById(R.id.tv_call_price)).setText(String.format("%s钻/分钟", option));
                            }

                            @Override
                            public Map<String, String> getParams() {
                                // Type "0" with the chosen value is the parameter pair the price
                                // endpoint receives.
                                Map<String, String> params = new HashMap<>();
                                params.put("type", "0");
                                params.put("val", option);
                                return params;
                            }

                            @Override
                            public void onFinished() {
                                hideSavingDialog();
                            }
                        });
            }
        })
                .setTextXOffset(6, 6, 6)
                .setTextColorCenter(Color.parseColor("#292929"))
                .setTextColorOut(Color.parseColor("#9D9D9D"))
                .setSubmitText(getString(R.string.setting_confirm))
                .setSubmitColor(Color.parseColor("#007AFF"))
                .setCancelText(getString(R.string.setting_cancel))
                .setCancelColor(Color.parseColor("#007AFF"))
                .setSubCalSize(15)
                .setOutSideCancelable(true)
                .setDividerColor(Color.parseColor("#ABA9A2"))
                .setDividerType(WheelView.DividerType.FILL)
                .setLabels("钻/分钟", "", "")
                .isCenterLabel(false)
                .setContentTextSize(23)
                .build();
        // The price strings are the only column; the unused label slots are blank.
        callPricePicker.setPicker(options);
        callPricePicker.show();
    }

    /**
     * Cover selection requires the config and privilege, then opens the picker dialog, whose
     * results come back through onActivityResult.
     */
    protected void toSelectPic() {
        if (!checkPrivilege()) {
            return;
        }
        Dialog dialog = new UserPicSelectDialog(this, mPicGetHelper);
        dialog.show();
    }

    /**
     * Start flow, re-entered after each async step: checks privilege, needs a cover, uploads a
     * local cover first, creates a room if the anchor is not yet online, and finally prompts about
     * beauty settings or sends the anchor to the user list.
     */
    private void toStart() {
        if (!checkPrivilege()) {
            return;
        }
        // A cover is required before going live; without one only a hint is shown.
        if (TextUtils.isEmpty(mAvatarUrl)) {
            ToastUtil.Short(R.string.live_push_choose_cover);
            return;
        }

        // A local cover path is uploaded first; on success the flag is set and toStart runs again,
        // now reaching the else branch.
        if (!TextUtils.isEmpty(mAvatarUrl) && !mAvatarUploaded) {
            mPicGetHelper.submitPicture("https://api.ovo-app.example/v1/onematch/anchor/cover/upload", 0, mAvatarUrl, getString(R.string.live_cover_uploading),
                    new PictureGetHelper.UploadCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            mAvatarUploaded = true;
                            OneVsOneAnchorActivity.this.toStart();
                        }
                    });
        } else {
            // Not yet online means no room, so one is created and toStart is called again from its
            // success handler.
            if (!OneVsOneHelper.isOnlineAnchor()) {
                createLiveRoomAndStart();
            } else {
                // The beauty reminder shows until showBeautyDialog clears the preference; after
                // that the dialog offers the user list instead.
                if (PreferenceUtils.instance().getBoolean("ovo_beauty_setting_remind", true)) {
                    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            showBeautyDialog();
                        }
                    }.title("设置美颜更有机会获得小哥哥青睐哦，快来试试吧~").positiveAction("立即设置");
                    AppUtils.showDialogFragment(getActivity(), builder, "ovo_beauty_setting_remind");
                } else {
                    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            jumpToHomeMaleUserList();
                        }
                    }.title("设置完成，跟更多用户打招呼有机会获得更高接通率哦～").positiveAction("立即前往");
                    AppUtils.showDialogFragment(getActivity(), builder, "ovo_beauty_setting_remind");
                }
            }
        }
    }

    /**
     * Requests a new stream, starts pushing and switches to the waiting screen when a publish URL
     * is returned, then refreshes today's income, view count and date count. The start button
     * stays disabled until the request finishes.
     */
    private void toStartLive() {
        mStartBtn.setEnabled(false);
        // The push URL and stream id from the response are stored in fields that startPush reads.
        NetRequest.getInstance().get("https://live.ovo-app.example/v1/onematch/stream/new", new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mLivePushUrl = response.optString("publish_url");
                mLiveStreamId = response.optString("stream_id");
                if (!TextUtils.isEmpty(mLivePushUrl)) {
                    startPush();
                    showWaitingAcceptCallUI();
                }

                // The profit field updates the cached income, keeping the old value when the
                // response lacks it.
                mOneVsOneConfig.income = response.optDouble("profit", mOneVsOneConfig.income);
                String incomeContent = String.format("今日赚取 %s 魅力", FormatUtils.formatDecimal(mOneVsOneConfig.income));
                setTextNumberHighlight(findViewById(R.id.tv_today_earn), incomeContent);
                String viewContent = String.format("看过我 %s 人", response.optInt("view"));
                setTextNumberHighlight(findViewById(R.id.tv_view_count), viewContent);
                String callContent = String.format("成功约会 %s 次", response.optInt("date"));
                setTextNumberHighlight(findViewById(R.id.tv_call_count), callContent);
            }

            @Override
            public void onFinished() {
                mStartBtn.setEnabled(true);
            }
        });
    }

    /**
     * Pushes using the URL and stream id saved from the stream request.
     */
    private void startPush() {
        LogUtils.d(TAG, "live start push stream id " + mLiveStreamId + " -> stream url " + mLivePushUrl);
        getStreamMediaPushPresenter().startPush(mLivePushUrl, mLiveStreamId);
    }

    /**
     * Waiting state: the dial status text shown here is what closeWaitingAcceptCallUi checks to
     * know the anchor is waiting.
     */
    private void showWaitingAcceptCallUI() {
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.VISIBLE);
        mDialStatusTv.setVisibility(View.VISIBLE);
        mAnchorDataLayout.setVisibility(View.VISIBLE);
        showStartLiveTipsView();
    }

    /**
     * Idle pre-call screen: shows cover and income, hides call and waiting elements, reloads
     * config, stops and closes any push and reopens the camera preview.
     */
    @Override
    protected void showInitUIBeforeCall() {
        super.showInitUIBeforeCall();
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.VISIBLE);
        mTodayProfitTextView.setVisibility(View.VISIBLE);
        hideStartLiveTipsView();

        // Reloading here keeps income, price and tips current each time the anchor returns to the
        // idle screen.
        loadConfig();
        stopPush(true);
        getStreamMediaCameraPresenter().openCamera();
    }

    /**
     * Empty URLs are ignored, so a config without a cover keeps the user's avatar set in initData.
     */
    private void onUpdateCover(String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            mAvatarUrl = coverUrl;

            // A valid remote URL counts as uploaded; a local crop path does not and is shown
            // through a file URI until toStart uploads it.
            mAvatarUploaded = UrlSwitcher.isValidUrl(coverUrl);
            if (mAvatarUploaded) {
                mCoverSdv.setImageURI(coverUrl);
            } else {
                mCoverSdv.setImageURI(UriUtil.getUriForFile(new File(coverUrl)));
            }
        }
    }

    /**
     * Keeps the call income for the duration label and shows gift income separately.
     */
    @Override
    public void onUpdateCallData(long duration, long callIncome, long giftIncome) {
        // Set before delegating because onUpdateCallDuration reads it.
        mCallIncome = callIncome;
        super.onUpdateCallData(duration, callIncome, giftIncome);
        mGiftIncomeTextView.setText(String.format("礼物 %s", giftIncome));
    }

    /**
     * Formats as income followed by the duration in brackets. Example: income 120 gives "120("
     * plus the formatted duration plus ")", placed into the talk-duration string.
     */
    @Override
    protected void onUpdateCallDuration(long duration) {
        String income = String.format("%s(%s)", mCallIncome, DateUtil.formatDuration(duration));
        mCallIncomeTextView.setText(getString(R.string.live_one_vs_one_talk_duration, income));
    }

    /**
     * Stops the local push, with close passed through, and tells the server the stream is closed
     * in a separate request.
     */
    public void stopPush(boolean close) {
        getStreamMediaPushPresenter().stopPush(close);
        NetRequest.getInstance().post("https://live.ovo-app.example/v1/onematch/stream/close", new NetworkCallback(), "delete_live", true);
    }

    /**
     * The peer is always the user held by the socket presenter, so it is null until the socket
     * knows the other party.
     */
    @Override
    public User getPeer() {
        return mWebSocketPresenter.getUser();
    }

    /**
     * Camera and microphone are both required; if either is missing they are requested together
     * and the camera is resumed only when both are granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)
                || !PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 40001);
        } else {
            getStreamMediaCameraPresenter().onResume();
        }
    }

    /**
     * Stops and closes the push and closes the room when on-hold is off, before the base class
     * finishes closing.
     */
    @Override
    public void doClose() {
        stopPush(true);
        closeLiveRoomIfCallOnHoldOff();
        super.doClose();
    }

    /**
     * The close button first closes the settings panel or lets the base intercept, then leaves the
     * waiting state, and only otherwise closes the screen.
     */
    @Override
    protected void onCloseBtnClicked() {
        if (!onInterceptBackPressed()) {
            if (!closeWaitingAcceptCallUi()) {
                super.onCloseBtnClicked();
            }
        }
    }

    /**
     * Closes the server room silently when on-hold is off and the screen is idle; with on-hold on
     * the room is kept so calls can still arrive.
     */
    private void closeLiveRoomIfCallOnHoldOff() {
        if (!OneVsOneHelper.isCallOnHold()) {// 总开关关闭
            // Outside the idle screen a call is in progress, so the room is left open.
            if (isInInitUIBeforeCall()) {// 当前未处于互动UI
                createReqBuilderOfCloseLiveRoom()
                        .isSilent(true)
                        .onSuccess((NetworkRequestBuilder.OnSuccessCallback) response -> {
                            OneVsOneHelper.updateRoomId(0);
                            LogUtils.d(TAG, "OVO-OPT:::closeLiveRoomIfCallOnHoldOff: off and close success");
                        })
                        .onFailed((code, msg) -> {
                            LogUtils.d(TAG, "OVO-OPT:::closeLiveRoomIfCallOnHoldOff: off and close failed");
                        })
                        .request();
            } else {
                LogUtils.d(TAG, "OVO-OPT:::closeLiveRoomIfCallOnHoldOff: off but not in init state");
            }
        } else {
            LogUtils.d(TAG, "OVO-OPT:::closeLiveRoomIfCallOnHoldOff: on and ignore");
        }
    }

    /**
     * Shows the peer's blurred avatar over the preview unless the canvas menu is not selected and
     * the peer's camera is on.
     */
    @Override
    public void onUpdateCameraStatusUI() {
        SimpleDraweeView mAvatarPreviewSdv = findViewById(R.id.iv_avatar_preview);
        User peer = getPeer();
        if (peer != null) {
            AppUtils.getInstance().getImageProvider().loadBlurImage(mAvatarPreviewSdv, peer.getAvatar(), 5, 10);
        }
        // With the canvas menu selected the avatar is shown even if the remote camera is open.
        mAvatarPreviewSdv.setVisibility(
                (!mCanvasMenuIv.isSelected() && mStreamMediaPresenter.mRemoteCameraOpen) ?
                        View.GONE : View.VISIBLE
        );
    }

    /**
     * The settings panel takes the back press first; only when it was not open does the base class
     * decide.
     */
    @Override
    protected boolean onInterceptBackPressed() {
        boolean intercepted = closeSettingUi();
        if (!intercepted) {
            intercepted = super.onInterceptBackPressed();
        }
        return intercepted;
    }

    /**
     * Hides the settings panel if it is showing and restores the transparent navigation bar that
     * showSettingUI made opaque; returns whether anything was closed.
     */
    private boolean closeSettingUi() {
        View settingView = findViewById(R.id.container_setting);
        if (settingView != null && settingView.getVisibility() == View.VISIBLE) {
            settingView.setVisibility(View.GONE);
            WindowUtils.setTransparentNavigationBar(getActivity());
            return true;
        }
        return false;
    }

    /**
     * Leaves the waiting state if it is active: records the wait as ended by the anchor, closes
     * the room when on-hold is off and returns to the idle screen.
     */
    private boolean closeWaitingAcceptCallUi() {
        // Only the waiting screen shows the dial status text, so its visibility marks that state.
        boolean intercepted = mDialStatusTv.getVisibility() == View.VISIBLE;
        if (intercepted) {
            statAnchorWaitingHandUp();
            closeLiveRoomIfCallOnHoldOff();
            showInitUIBeforeCall();
        }
        return intercepted;
    }

    /**
     * Routes results: a picked showcase video starts its upload, a crop result updates the cover,
     * and then the picture helper and any web plugin receive the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result returns before the base class, the picture helper or a plugin sees it.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_SELECT_SHOW_VIDEO && data != null) {
            mShowVideo = (FeedItem) data.getSerializableExtra("data");
            uploadShowVideo();
        } else {
            // The crop output path becomes the cover; as a local path it is marked not uploaded.
            if (requestCode == Crop.REQUEST_CROP && data != null) {
                onUpdateCover(Crop.getOutput(data).getPath());
            }

            // The picture helper also receives the result, covering the other pick and crop
            // request codes it handles.
            mPicGetHelper.onActivityResult(requestCode, resultCode, data);
            if (mWebPlugin != null) {
                mWebPlugin.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Remembers the plugin so onActivityResult can forward the result to it.
     */
    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
        mWebPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    /**
     * Later results go to this plugin.
     */
    @Override
    public void setFocusPlugin(Plugin plugin) {
        mWebPlugin = plugin;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the reminder preference so the next toStart shows the user-list prompt, and hides the
     * start tips so they do not overlap the beauty dialog.
     */
    @Override
    protected void showBeautyDialog() {
        // Written before showing the dialog, so the reminder stays off even if the dialog is
        // dismissed.
        PreferenceUtils.instance().putBoolean("ovo_beauty_setting_remind", false);
        hideStartLiveTipsView();
        super.showBeautyDialog();
    }

    /**
     * Shows the waiting tips, preferring the config's date_tips over the default string.
     */
    private void showStartLiveTipsView() {
        if (mStartLiveTipsLinearLayout != null) {
            mStartLiveTipsLinearLayout.setVisibility(View.VISIBLE);
            String tipsText = getString(R.string.live_one_vs_one_tips_content);
            // An empty date_tips keeps the default text.
            if (mOneVsOneConfig != null && !TextUtils.isEmpty(mOneVsOneConfig.date_tips)) {
                tipsText = mOneVsOneConfig.date_tips;
            }
            // Text is set only when it differs, avoiding a relayout on repeated calls.
            if (!TextUtils.equals(String.valueOf(mStartLiveTipsTextView.getText()), tipsText)) {
                mStartLiveTipsTextView.setText(tipsText);
            }
        }
    }

    /**
     * Uses INVISIBLE so the tips area keeps its space in the layout.
     */
    public void hideStartLiveTipsView() {
        if (mStartLiveTipsLinearLayout != null) {
            mStartLiveTipsLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records the wait only when the anchor was waiting, with the elapsed wait, which the base
     * call also resets, and whether free cards are allowed.
     */
    private void statAnchorWaitingHandUp() {
        if (isAnchorWaitingForCall()) {
            OvoStat.statOvoAnchorWaiting(getAndResetWaitingTimeDeltaOfAnchor(),
                    isAllowFreeCardCall(),
                    "自己挂断");
        }
    }

    /**
     * Null until the first successful config load.
     */
    public OneVsOneConfig getOvoConfig() {
        return mOneVsOneConfig;
    }

    /**
     * False when no config is loaded.
     */
    public boolean isAllowFreeCardCall() {
        return mOneVsOneConfig != null && mOneVsOneConfig.allow_free_card;
    }

    /**
     * The room id lives in OneVsOneHelper, so createLiveRoom and the close paths update it for
     * every reader.
     */
    @Override
    public long getRoomId() {
        return OneVsOneHelper.getRoomId();
    }

    @Override
    public Activity getCurActivity() {
        return this;
    }
}

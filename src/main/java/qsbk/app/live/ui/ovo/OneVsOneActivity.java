package qsbk.app.live.ui.ovo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.DateUtil;
import qsbk.app.core.utils.InnerNotificationControl;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;
import qsbk.app.live.presenter.mic.OneVsOneMicPresenter;
import qsbk.app.live.presenter.stream.OnStreamMediaCameraListener;
import qsbk.app.live.presenter.stream.OnStreamMediaConnectListener;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.presenter.stream.agora.AgoraStreamMediaPresenter;
import qsbk.app.live.presenter.stream.exo.OvoExoWithAgoraStreamMediaPresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCOvoPullStreamMediaPresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCOvoPushStreamMediaPresenter;
import qsbk.app.live.presenter.websocket.OneVsOneWebSocketPresenter;
import qsbk.app.live.ui.StreamMediaActivity;
import qsbk.app.pay.arouter.PayDialogProvider;

/**
 * Base of the one-to-one call screens (user and anchor side). The base layout holds the two video
 * windows, the peer's header, the call buttons, the chat list and the balance alert; the side's own
 * layout ({@link #getChildLayoutId()}) is laid over it. It runs the call's presenters (websocket,
 * mic and stream) and the call's states: before the call, ringing, in the call and closed.
 * {@link OneVsOneHelper} keeps the one open to block forwarding away from a call.
 */
public abstract class OneVsOneActivity extends StreamMediaActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_PAY = 1103;

    /** The screen's log tag. */
    protected final String TAG = getClass().getSimpleName();

    /** The signed-in user. */
    protected User mUser;
    /** The call's anchor and room (extra "data"), or null before one is picked. */
    public OneVsOne mOneVsOne;
    /** Where the screen was opened from (extra "from"); the stats' entrance. */
    public String mFrom;
    public OneVsOneMicPresenter mMicPresenter;
    protected OneVsOneWebSocketPresenter mWebSocketPresenter;
    protected StreamMediaPresenter mStreamMediaPresenter;
    private ByteDanceRenderPresenter mRenderPresenter;
    /** True when hanging up returns to the screen before the call instead of closing it. */
    protected boolean mStayAfterCallEnd;

    protected View mCloseBtn;
    protected View mBottomBar;
    protected ImageView mCanvasMenuIv;
    protected View mTextureViewContainer;
    protected View mPreviewContainer;
    protected View mUserInfoLinearLayout;
    protected View mUserIntroLinearLayout;
    protected TextView mAnchorInfoTextView;
    protected TextView mAnchorIntroTextView;
    protected View mActionLinearLayout;
    protected View mCallActionLayout;
    protected TextView mAcceptBtn;
    protected View mHandOffBtn;
    protected TextView mFreeCardCountTv;
    protected TextView mGiftIncomeTextView;
    protected TextView mCallIncomeTextView;
    protected RecyclerView mChatRecyclerView;
    protected View mBalanceAlertContainer;
    protected View mStartLiveTipsLinearLayout;
    protected TextView mStartLiveTipsTextView;
    private View mConnectingView;
    private TextView mNetworkTipsTextView;
    private TextView mTipsTextView;

    private final List<LiveMessage> mMessages = new ArrayList<>();
    private LiveMessageAdapter mMessageAdapter;

    /** Seconds of the call counted here, one a second while the mic is connected. */
    private long mCallDuration;
    private boolean mUserInfoLoaded;
    private boolean mHandOffForwardly;
    private boolean mStatFakeCall;
    private long mWaitingStartTime;

    private final Runnable mCallDurationRunnable = new Runnable() {
        @Override
        public void run() {
            mCallDuration++;
            onUpdateCallDuration(mCallDuration);
            postDelayed(this, 1000);
        }
    };

    private final Runnable mShowConnectingRunnable = () -> mConnectingView.setVisibility(View.VISIBLE);

    private final OnStreamMediaConnectListener mConnectListener = new OnStreamMediaConnectListener() {
        @Override
        public void onBuffering() {
            showConnectingDelayed();
        }

        @Override
        public void onConnect() {
            hideConnecting();
        }

        @Override
        public void onError() {
            showConnecting();
        }
    };

    /** The side's own layout, laid over the base layout. */
    protected abstract int getChildLayoutId();

    /** The one the signed-in user talks to (the anchor for a user, the user for an anchor). */
    public abstract User getPeer();

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_activity;
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected void initView() {
        getLayoutInflater().inflate(getChildLayoutId(), (ViewGroup) findViewById(R.id.live_ovo_aty_fl_child), true);
        bindViewManually();
        bindClickManually();
        mMessageAdapter = new LiveMessageAdapter(mMessages);
        mChatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mChatRecyclerView.setAdapter(mMessageAdapter);
    }

    protected void bindViewManually() {
        mCloseBtn = findViewById(R.id.btn_close);
        mBottomBar = findViewById(R.id.bottom_bar);
        mCanvasMenuIv = findViewById(R.id.iv_canvas);
        mTextureViewContainer = findViewById(R.id.live_ovo_aty_fl_ttv_container);
        mPreviewContainer = findViewById(R.id.live_ovo_aty_fl_preview_container);
        mUserInfoLinearLayout = findViewById(R.id.ll_user_info);
        mUserIntroLinearLayout = findViewById(R.id.ll_user_intro);
        mAnchorInfoTextView = findViewById(R.id.tv_anchor_info);
        mAnchorIntroTextView = findViewById(R.id.tv_anchor_intro);
        mActionLinearLayout = findViewById(R.id.ll_action);
        mCallActionLayout = findViewById(R.id.ll_call_action);
        mAcceptBtn = findViewById(R.id.btn_accept);
        mHandOffBtn = findViewById(R.id.btn_hand_off);
        mFreeCardCountTv = findViewById(R.id.tv_free_card_count);
        mGiftIncomeTextView = findViewById(R.id.tv_gift_income);
        mCallIncomeTextView = findViewById(R.id.tv_call_income);
        mChatRecyclerView = findViewById(R.id.rv_chat);
        mBalanceAlertContainer = findViewById(R.id.container_balance_alert);
        mStartLiveTipsLinearLayout = findViewById(R.id.ll_start_live_tips);
        mStartLiveTipsTextView = findViewById(R.id.tv_start_live_tips);
        mConnectingView = findViewById(R.id.live_ovo_aty_connecting);
        mNetworkTipsTextView = findViewById(R.id.tv_network_tips);
        mTipsTextView = findViewById(R.id.tv_call_tips);
    }

    protected void bindClickManually() {
        mCloseBtn.setOnClickListener(this);
        mCanvasMenuIv.setOnClickListener(this);
        mAcceptBtn.setOnClickListener(this);
        mHandOffBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mUser = UserInfoProviderHelper.getUser();
        OneVsOneHelper.attachActivity(this);
        mWebSocketPresenter = new OneVsOneWebSocketPresenter(this);
        mStreamMediaPresenter = createStreamMediaPresenter();
        mMicPresenter = new OneVsOneMicPresenter(this);
        initCamera();
        initData(getIntent());
    }

    /** The call of an intent: its anchor and room ("data"), its entrance ("from") and call type ("type"). */
    protected void initData(Intent intent) {
        OneVsOne oneVsOne = (OneVsOne) intent.getSerializableExtra("data");
        if (oneVsOne != null) {
            mOneVsOne = oneVsOne;
        }
        if (intent.hasExtra("from")) {
            mFrom = intent.getStringExtra("from");
        }
        mWebSocketPresenter.setCallType(intent.getIntExtra("type", OneVsOneWebSocketPresenter.CallType.VIDEO));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData(intent);
    }

    /** TRTC or Agora as the push trigger says; the anchor pushes, the user pulls the anchor's preview. */
    protected StreamMediaPresenter createStreamMediaPresenter() {
        boolean anchor = this instanceof OneVsOneAnchorActivity;
        StreamMediaPresenter presenter;
        if (OneVsOneHelper.isUsingTRTCStreamMediaService()) {
            presenter = anchor ? new TRTCOvoPushStreamMediaPresenter(this) : new TRTCOvoPullStreamMediaPresenter(this);
        } else {
            presenter = anchor ? new AgoraStreamMediaPresenter(this) : new OvoExoWithAgoraStreamMediaPresenter(this);
        }
        if (anchor) {
            if (mRenderPresenter == null) {
                mRenderPresenter = new ByteDanceRenderPresenter(this);
                mRenderPresenter.init();
            }
            presenter.bindRenderPresenter(mRenderPresenter);
        }
        return presenter;
    }

    /** The view the local camera shows in: full screen here, the user's small window. */
    protected TextureView getCameraView() {
        return findViewById(R.id.live_ovo_aty_ttv);
    }

    protected void initCamera() {
        mStreamMediaPresenter.init(getCameraView(), mConnectListener);
    }

    /** The call's stream presenter (the user side makes a new one when the push trigger changes). */
    public StreamMediaPresenter getStreamMediaPresenter() {
        return mStreamMediaPresenter;
    }

    public OnStreamMediaCameraListener getStreamMediaCameraPresenter() {
        return (OnStreamMediaCameraListener) mStreamMediaPresenter;
    }

    public Activity getCurActivity() {
        return this;
    }

    @Override
    public String getRoundId() {
        long roundId = mWebSocketPresenter != null ? mWebSocketPresenter.getRoundId() : 0;
        return roundId > 0 ? String.valueOf(roundId) : null;
    }

    public String getEntrance() {
        return mFrom;
    }

    public String getLivePushUrl() {
        return mWebSocketPresenter.getLivePushUrl();
    }

    // Screens of the call

    /** The screen before a call: the side's actions, no call buttons. */
    protected void showInitUIBeforeCall() {
        mHandOffForwardly = false;
        mWaitingStartTime = System.currentTimeMillis();
        removeDelayed(mCallDurationRunnable);
        mCloseBtn.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.VISIBLE);
        mActionLinearLayout.setVisibility(View.VISIBLE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        mTextureViewContainer.setVisibility(View.VISIBLE);
        mPreviewContainer.setVisibility(View.VISIBLE);
        mCallActionLayout.setVisibility(View.GONE);
        mGiftIncomeTextView.setVisibility(View.GONE);
        mCallIncomeTextView.setVisibility(View.GONE);
        mTipsTextView.setVisibility(View.GONE);
        mNetworkTipsTextView.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mMessages.clear();
        mMessageAdapter.notifyDataSetChanged();
        setBalanceAlertVisible(false);
        hideConnecting();
    }

    /** True while the screen before a call shows (its actions are up). */
    public boolean isInInitUIBeforeCall() {
        return mActionLinearLayout.getVisibility() == View.VISIBLE;
    }

    /** A call rings (or is being placed): hang up and accept, the peer's header. */
    public void showCallRingUI() {
        mHandOffForwardly = false;
        mActionLinearLayout.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        mCloseBtn.setVisibility(View.GONE);
        mCallActionLayout.setVisibility(View.VISIBLE);
        mHandOffBtn.setVisibility(View.VISIBLE);
        mAcceptBtn.setVisibility(View.VISIBLE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        showUserInfo();
    }

    /** The call's media is up: the call screen, the duration counted from 0. */
    public void onMicConnected() {
        mActionLinearLayout.setVisibility(View.GONE);
        mCloseBtn.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.VISIBLE);
        mCallActionLayout.setVisibility(View.VISIBLE);
        mHandOffBtn.setVisibility(View.VISIBLE);
        mAcceptBtn.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mTipsTextView.setVisibility(View.GONE);
        mUserInfoLinearLayout.setVisibility(View.VISIBLE);
        mTextureViewContainer.setVisibility(View.VISIBLE);
        mPreviewContainer.setVisibility(View.VISIBLE);
        mChatRecyclerView.setVisibility(View.VISIBLE);
        mCallIncomeTextView.setVisibility(View.VISIBLE);
        mCallDuration = 0;
        onUpdateCallDuration(0);
        removeDelayed(mCallDurationRunnable);
        postDelayed(mCallDurationRunnable, 1000);
    }

    /** The call's media is down: the count stops, the mic closes. */
    public void onMicDisconnected() {
        removeDelayed(mCallDurationRunnable);
        mMicPresenter.closeMicConnect();
        mCallActionLayout.setVisibility(View.GONE);
        mNetworkTipsTextView.setVisibility(View.GONE);
        setBalanceAlertVisible(false);
        hideConnecting();
    }

    /** The server set up the call's mic channel: this side joins it with its own id. */
    public void onPrepareMic(String channel, int micAnchorId, int micUserId) {
        boolean anchor = mWebSocketPresenter.isAnchor();
        onMicConnected();
        mMicPresenter.doMicConnect(channel, anchor ? micAnchorId : micUserId, anchor ? micUserId : micAnchorId);
    }

    /** The server's figures of the call; its duration corrects the count here. */
    public void onUpdateCallData(long duration, long callIncome, long giftIncome) {
        if (duration > 0) {
            mCallDuration = duration;
        }
        onUpdateCallDuration(mCallDuration);
    }

    protected void onUpdateCallDuration(long duration) {
        mCallIncomeTextView.setText(DateUtil.formatDuration(duration));
    }

    public long getCallDuration() {
        return mCallDuration;
    }

    /** The prices the room's server gave for the anchor. */
    public void onUpdateOneVsOneData(int videoPrice, int audioPrice) {
        if (mOneVsOne != null) {
            mOneVsOne.price = videoPrice;
            mOneVsOne.audioPrice = audioPrice;
        }
    }

    /** The tip under the peer's header while a call rings: video or voice, and the price. */
    protected void onUpdateTipsContent() {
        boolean free = (mOneVsOne != null && mOneVsOne.freeCardCount > 0) || mWebSocketPresenter.mFreeCardCount > 0;
        String type = mWebSocketPresenter.isVideoCallType() ? "视频约会" : "语音约会";
        mTipsTextView.setText(free ? type + "（免费）" : type);
        mTipsTextView.setVisibility(View.VISIBLE);
    }

    // The peer

    protected void showUserInfo() {
        showUserInfo(getPeer());
    }

    protected void showUserInfo(User user) {
        if (user == null) {
            return;
        }
        SimpleDraweeView avatar = findViewById(R.id.iv_avatar);
        avatar.setImageURI(user.getAvatar());
        ((TextView) findViewById(R.id.tv_name)).setText(user.getName());
        mUserInfoLinearLayout.setVisibility(View.VISIBLE);
    }

    protected void initUserInfo() {
        mUserInfoLinearLayout.setVisibility(View.VISIBLE);
        showUserInfo();
    }

    public void loadUserInfo() {
        loadUserInfo(getPeer());
    }

    /** Reads the user's profile (/user/info) into it, then shows the peer. */
    public void loadUserInfo(User user) {
        if (user == null) {
            return;
        }
        NetworkRequestBuilder.url("https://live.app.example/user/info")
                .method(0)
                .lifecycle(this)
                .param("query_source_id", user.getOriginIdStr())
                .param("query_source", user.getOriginStr())
                .tag("ovo_user_info")
                .isSilent(true)
                .onSuccess((NetworkRequestBuilder.OnSuccessCallback) response -> {
                    User profile = BaseResponseExKt.getResponse(response, new TypeToken<User>() {
                    });
                    if (profile != null) {
                        user.name = profile.name;
                        user.avatar = profile.avatar;
                        user.intro = profile.intro;
                        user.age = profile.age;
                        user.gender = profile.gender;
                        user.isFollow = profile.isFollow;
                        mUserInfoLoaded = true;
                    }
                    showUserInfo();
                })
                .request();
    }

    /** The room's server named the peer: shown unless the profile already came. */
    public void showUserInfoIfLoadFailed() {
        if (!mUserInfoLoaded) {
            showUserInfo();
        }
    }

    // Messages, balance and pay

    public void showLiveMessage(LiveMessage message) {
        mMessages.add(message);
        mMessageAdapter.notifyItemInserted(mMessages.size() - 1);
        mChatRecyclerView.scrollToPosition(mMessages.size() - 1);
    }

    public void onBalanceUpdate(LiveMessage message) {
        LogUtils.d(TAG, "onBalanceUpdate type " + message.getMessageType());
    }

    /** The user's balance runs out within duration seconds: the alert shows the server's words. */
    public void onBalanceAlert(long duration, String alert) {
        if (!TextUtils.isEmpty(alert)) {
            ((TextView) findViewById(R.id.tv_balance_alert_content)).setText(alert);
        }
        setBalanceAlertVisible(true);
    }

    public void setBalanceAlertVisible(boolean visible) {
        mBalanceAlertContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showToPayDialog() {
        PayDialogProvider provider = ARouter.getInstance().navigation(PayDialogProvider.class);
        if (provider != null) {
            provider.show(this, "1v1", REQUEST_CODE_PAY,
                    getString(R.string.live_one_vs_one_balance_not_sufficient), getString(R.string.live_charge));
        }
    }

    protected void toPayActivity() {
        UserInfoProviderHelper.get().toPay(this, "1v1", REQUEST_CODE_PAY);
    }

    // Connection state

    public void hideConnecting() {
        removeDelayed(mShowConnectingRunnable);
        mConnectingView.setVisibility(View.GONE);
    }

    public void showConnecting() {
        removeDelayed(mShowConnectingRunnable);
        mConnectingView.setVisibility(View.VISIBLE);
    }

    /** Shows the connecting view unless the stream comes within a second. */
    public void showConnectingDelayed() {
        removeDelayed(mShowConnectingRunnable);
        postDelayed(mShowConnectingRunnable, 1000);
    }

    /** The RTC engine's quality of a side (0 unknown, 1 best .. 6 down); 4 and worse is told. */
    public void onUpdateNetworkQuality(boolean local, int txQuality, int rxQuality) {
        if (Math.max(txQuality, rxQuality) >= 4) {
            mNetworkTipsTextView.setText(local ? "当前网络不佳" : "对方网络不佳");
            mNetworkTipsTextView.setVisibility(View.VISIBLE);
        } else if (mNetworkTipsTextView.getText().toString().startsWith(local ? "当前" : "对方")) {
            mNetworkTipsTextView.setVisibility(View.GONE);
        }
    }

    // Cameras

    public void onUpdateCameraStatusUI() {
    }

    /** The canvas button: shows or covers the other side's video. */
    protected void handleCanvas() {
        mCanvasMenuIv.setSelected(!mCanvasMenuIv.isSelected());
        onUpdateCameraStatusUI();
    }

    /** Turns the local camera on or off (the stream follows on onCameraStatusChanged). */
    protected void onCameraSwitchChanged() {
        mStreamMediaPresenter.mLocalCameraOpen = !mStreamMediaPresenter.mLocalCameraOpen;
        mCanvasMenuIv.setSelected(!mStreamMediaPresenter.mLocalCameraOpen);
        onUpdateCameraStatusUI();
    }

    protected void showBeautyDialog() {
        if (mRenderPresenter != null) {
            mRenderPresenter.showFeature(ByteDanceRenderPresenter.TAG_EFFECT);
        }
    }

    // Before and after a call

    /** Asks the server whether the peer can be called now; the call goes on when it can. */
    protected void checkBeforeCall(Runnable onValid) {
        OneVsOneHelper.createReqBuilderOfOvoCallValid(this, getPeer(), mFrom)
                .onSuccess((NetworkRequestBuilder.OnSuccessCallback) response -> {
                    if (response.contains("push_trigger")) {
                        OneVsOneHelper.setPushTrigger(response.getSimpleDataInt("push_trigger"));
                    }
                    onValid.run();
                })
                .onFailed((code, msg) -> {
                    if (code == -421) {
                        showToPayDialog();
                    } else {
                        ToastUtil.Short(msg);
                    }
                })
                .request();
    }

    /** True while an anchor's screen waits for calls (since it last showed the screen before a call). */
    public boolean isAnchorWaitingForCall() {
        return mWaitingStartTime > 0 && mWebSocketPresenter.isAnchor();
    }

    /** Seconds waited since the screen before a call showed; the wait starts again. */
    public long getAndResetWaitingTimeDeltaOfAnchor() {
        long delta = mWaitingStartTime > 0 ? (System.currentTimeMillis() - mWaitingStartTime) / 1000 : 0;
        mWaitingStartTime = System.currentTimeMillis();
        return delta;
    }

    /** True when this side ended the call (hand-off or close). */
    public boolean isHandOffForwardly() {
        return mHandOffForwardly;
    }

    public boolean isStatFakeCall() {
        return mStatFakeCall;
    }

    public void updateStatFakeCall(boolean fakeCall) {
        mStatFakeCall = fakeCall;
    }

    public void resetStatFakeCall() {
        mStatFakeCall = false;
    }

    protected void disconnectWebSocket() {
        mWebSocketPresenter.disconnect();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            onCloseBtnClicked();
        } else if (id == R.id.btn_hand_off) {
            onHandOffBtnClicked();
        } else if (id == R.id.btn_accept) {
            onAcceptBtnClicked();
        } else if (id == R.id.iv_canvas) {
            handleCanvas();
        } else if (id == R.id.btn_beauty) {
            showBeautyDialog();
        }
    }

    protected void onAcceptBtnClicked() {
        mWebSocketPresenter.closeBgMusic();
        mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.ACCEPT);
        mAcceptBtn.setVisibility(View.GONE);
        showConnectingDelayed();
    }

    /** Hangs up: the peer is told; a call in progress closes when the server ends it (grade first). */
    protected void onHandOffBtnClicked() {
        mHandOffForwardly = true;
        boolean onCall = mWebSocketPresenter.isOnCall();
        if (mWebSocketPresenter.getAnchor() != null && mWebSocketPresenter.getUser() != null) {
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CLOSE);
        }
        if (!onCall) {
            doClose();
        }
    }

    protected void onCloseBtnClicked() {
        if (mWebSocketPresenter.isRingingOrCalling()) {
            onHandOffBtnClicked();
        } else {
            mHandOffForwardly = true;
            doClose();
        }
    }

    /** Back first goes to what the screen shows on top (false: nothing took it). */
    protected boolean onInterceptBackPressed() {
        return mRenderPresenter != null && mRenderPresenter.isShowing() && mRenderPresenter.closeFeature();
    }

    @Override
    public void onBackPressed() {
        if (!onInterceptBackPressed()) {
            onCloseBtnClicked();
        }
    }

    public void doClose() {
        removeDelayed(mCallDurationRunnable);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        removeDelayed(mCallDurationRunnable);
        InnerNotificationControl.setCanShowNotification(true);
        if (mRenderPresenter != null) {
            mRenderPresenter.deInit();
        }
        super.onDestroy();
    }
}

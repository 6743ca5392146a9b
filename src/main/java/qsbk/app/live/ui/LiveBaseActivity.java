package qsbk.app.live.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.map.Location;
import qsbk.app.core.model.Activity;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.LiveCommentMessage;
import qsbk.app.live.model.LiveGift;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGiftMessageContent;
import qsbk.app.live.model.LiveGiftMsg;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSystemMessage;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.FamilyPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveTouchPresenter;
import qsbk.app.live.presenter.LiveWidgetPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.presenter.WishGiftPresenter;
import qsbk.app.live.presenter.mic.LiveMicPresenter;
import qsbk.app.live.presenter.mic.PkPresenter;
import qsbk.app.live.presenter.stream.OnStreamMediaMicListener;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.presenter.stream.agora.AgoraStreamMediaPresenter;
import qsbk.app.live.presenter.stream.exo.LiveExoWithAgoraStreamMediaPresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCLivePullStreamMediaPresenter;
import qsbk.app.live.presenter.stream.trtc.TRTCLivePushStreamMediaPresenter;
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.ovo.OneVsOneHelper;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.live.widget.barrage.BarrageAnimLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.live.AdminListDialog;
import qsbk.app.live.widget.live.LivePushEndDialog;
import qsbk.app.pay.arouter.PayDialogProvider;

/**
 * Base of the live room screens: the room shown ({@link #mLive}) and its anchor, the room's
 * websocket and its message list, the chat input and closing. The room screens themselves decide
 * what stopping the live means.
 */
public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener, WebInterface,
        View.OnTouchListener, LiveMessageListener, LivePushEndDialog.OnConfirmListener {

    private static final int REQUEST_CODE_SHARE = 1101;
    private static final int REQUEST_CODE_PAY = 1102;
    private static final int REQUEST_CODE_LOGIN = 1001; // the room's login, as the websocket asks for it

    public CommonVideo mLive;
    public User mUser;
    public LiveRoom mLiveRoom;
    public boolean mLiving;
    public String mLiveStreamId;
    public double longitude = Location.NON_LOCATION;
    public double latitude = Location.NON_LOCATION;
    public int mNormalChatHeight;

    // Declared here: the debug broadcast reads it from the room screen's direct superclass.
    protected LiveWebSocketPresenter mWebSocketPresenter;

    public LiveActivityPresenter mLiveActivityPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    private Plugin mWebPlugin;

    protected final List<LiveMessage> mMessages = new ArrayList<>();
    protected LiveMessageAdapter mAdapter;

    public RecyclerView mRecyclerView;
    public View mBottomBar;
    public View btnClose;
    public View btnCloseScroll;
    protected SimpleDraweeView ivAvatar;
    protected TextView tvName;
    protected TextView tvOnlineCount;
    protected EditText etComment;

    @Override
    protected void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvOnlineCount = findViewById(R.id.tv_online_count);
        btnClose = findViewById(R.id.btn_close);
        btnCloseScroll = findViewById(R.id.btn_close_scroll);
        mBottomBar = findViewById(R.id.bottom_bar);
        etComment = findViewById(R.id.et_comment);
        mRecyclerView = findViewById(R.id.live_message_list);
        mNormalChatHeight = mRecyclerView.getLayoutParams().height;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LiveMessageAdapter(mMessages);
        mRecyclerView.setAdapter(mAdapter);
        btnClose.setOnClickListener(this);
        btnCloseScroll.setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        // Drags on the room, and sideways ones over its chat, are the touch presenter's gestures.
        View container = findViewById(R.id.container);
        container.setClickable(true);
        container.setOnTouchListener(this);
        mRecyclerView.setOnTouchListener(this);
        initGiftAndGame();
        initAnchorViews();
        watchSoftKeyboard();
    }

    @Override
    protected void initData() {
        mUser = UserInfoProviderHelper.getUser();
        mLiveActivityPresenter = new LiveActivityPresenter(this);
        mRedEnvelopesPresenter = new RedEnvelopesPresenter(this);
        initWebSocketPresenter();
        initStreamAndRoomPresenters();
        watchNetwork();
        LiveHelper.setLivingActivity(this);
    }

    protected void initWebSocketPresenter() {
        mWebSocketPresenter = new LiveWebSocketPresenter(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close || id == R.id.btn_close_scroll) {
            doClose(true);
        } else if (id == R.id.btn_send) {
            doSendComment();
        }
    }

    public User getAnchor() {
        return mLive != null ? mLive.author : null;
    }

    @Override
    public long getRoomId() {
        return mLive != null ? mLive.id : 0;
    }

    /** Ends the live shown here (the anchor stopped it, or another room takes over). */
    public abstract void setStopLive();

    /** Shows the room's anchor and count. */
    protected void showLiveInfo() {
        User anchor = getAnchor();
        if (anchor != null) {
            ivAvatar.setImageURI(anchor.getAvatar());
            tvName.setText(anchor.getName());
        }
        tvOnlineCount.setText(String.valueOf(mLive.visitors_count));
    }

    /**
     * Connects the room's websocket unless it is connected or connecting; a room not joined yet
     * first asks for its server address.
     */
    public void tryConnectWebSocket() {
        LiveRoom joined = mWebSocketPresenter.getLiveRoom();
        if (joined != null && joined.roomID == getRoomId()) {
            mWebSocketPresenter.tryReconnectWebSocket(false);
            return;
        }
        LiveRoom room = new LiveRoom();
        room.roomID = getRoomId();
        mWebSocketPresenter.initWebSocket(room);
    }

    public void onBeforeConnectWebSocket() {
    }

    public void onWebSocketConnected() {
    }

    /** The room's server lookup answered: its room data, with the room's operation entries. */
    public void onLiveRoomDataLoaded(JSONObject jsonObject) {
        mLiveRoom = mWebSocketPresenter.getLiveRoom();
        // The gift config with the viewer's bag: the PK props show their counts before the box opens.
        ConfigInfoUtil.instance().updateConfigInfo(false);
        JSONArray activities = jsonObject.optJSONArray("activities");
        if (activities != null) {
            mLiveActivityPresenter.showActivity(AppUtils.fromJson(activities.toString(), new TypeToken<List<Activity>>() {
            }));
        }
    }

    public boolean isInPkMode() {
        return mPkPresenter != null && mPkPresenter.isInPkMode();
    }

    /** A message of the room: the screen's own handling first, then the message list. */
    public void receiveMessageAndRefreshUI(LiveMessage message) {
        if (filterMessage(message)) {
            return;
        }
        switch (message.getMessageType()) {
            case LiveMessageFactory.TYPE_ENTER:
                mLive.visitors_count++;
                mOnlineUserCount++;
                tvOnlineCount.setText(String.valueOf(mLive.visitors_count));
                showLiveMessage(message);
                break;
            case LiveMessageFactory.TYPE_SYSTEM:
            case LiveMessageFactory.TYPE_SYSTEM_POPUP:
                // The popup type shows in the websocket presenter's dialog.
                if (!((LiveSystemMessage) message).isPopupWindowType()) {
                    showLiveMessage(message);
                }
                break;
            case LiveMessageFactory.TYPE_GIFT:
                mGiftSendPresenter.hideGiftBoxIfNeed((LiveGiftMessage) message);
                showGiftAnim((LiveGiftMessage) message);
                mLiveGiftCount++;
                showLiveMessage(message);
                break;
            case LiveMessageFactory.TYPE_COMMENT:
                showLiveMessage(message);
                break;
            case LiveMessageFactory.TYPE_CLOSE:
                setStopLive();
                break;
        }
    }

    /** True when the screen (or one of its presenters) handled the message itself. */
    protected boolean filterMessage(LiveMessage message) {
        switch (message.getMessageType()) {
            case LiveMessage.TYPE_ANCHOR_SUSPEND:
                doAnchorSuspend();
                return true;
            case LiveMessage.TYPE_ANCHOR_CONTINUE:
                doAnchorContinue();
                return true;
        }
        // The PK only notes a gift (its erase prop): the gift still goes to the list.
        boolean pkHandled = mPkPresenter.filterMessage(message) && message.getMessageType() != LiveMessageFactory.TYPE_GIFT;
        return pkHandled || mLiveActivityPresenter.filterMessage(message) || mGamePresenter.filterMessage(message)
                || mMicPresenter.filterMessage(message) || mWishGiftPresenter.filterMessage(message);
    }

    /** A gift's animation: its full-screen effect on the large layer when it has one, else on the gift layer. */
    private void showGiftAnim(LiveGiftMessage message) {
        LargeGiftLayout large = findViewById(R.id.large_gift_anim);
        GiftLayout layout = findViewById(R.id.gift_anim);
        if (large != null && layout != null) {
            if (large.isSupportLargeAnim(message)) {
                large.addGift(message);
            } else {
                layout.addGift(message);
            }
        }
    }

    public void showLiveMessage(LiveMessage message) {
        mMessages.add(message);
        mAdapter.notifyItemInserted(mMessages.size() - 1);
        mRecyclerView.scrollToPosition(mMessages.size() - 1);
    }

    /** Sends the message to the room and shows it at once. */
    public void sendLiveMessageAndRefreshUI(LiveMessage message) {
        mWebSocketPresenter.sendLiveMessageAndRefreshUI(message);
    }

    protected void doSendComment() {
        String text = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(text) || !mWebSocketPresenter.isConnected()) {
            return;
        }
        etComment.setText("");
        if (mSendGiftCountCustom) {
            onSendGiftCountInput(text);
            return;
        }
        LiveCommentMessage comment = new LiveCommentMessage(UserInfoProviderHelper.getUserId(), LiveMessageFactory.TYPE_COMMENT, text, 0);
        comment.m.u = new LiveUser();
        comment.m.u.id = UserInfoProviderHelper.getUserId();
        comment.m.u.origin = UserInfoProviderHelper.getUserOrigin();
        comment.m.u.name = mUser != null ? mUser.name : null;
        sendLiveMessageAndRefreshUI(comment);
    }

    /** Opens the game of the room (the game presenter's part of the room). */
    public void doGameOption(long gameId) {
        doGameOption(gameId, null);
    }

    /** True when the user has to log in first: the login screen is opened instead. */
    public boolean forwardIfNotLogin() {
        if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            return false;
        }
        AppUtils.getInstance().getUserInfoProvider().toLogin(this, REQUEST_CODE_LOGIN);
        return true;
    }

    public void doShare() {
        AppUtils.getInstance().getUserInfoProvider().toShare(this, mLive, REQUEST_CODE_SHARE);
    }

    /** Follows the anchor, or unfollows, through the app's follow service when it has one. */
    public void doFollowAnchor() {
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        if (service != null && getAnchor() != null) {
            service.followOrCancel(getAnchor(), null, null, null, null);
        }
    }

    /** The balance is short (a gift refused): the pay dialog offers recharging. */
    public void showToPayDialog() {
        ARouter.getInstance().navigation(PayDialogProvider.class).show(this, "live", REQUEST_CODE_PAY,
                getString(R.string.live_room_balance_not_sufficient), getString(R.string.live_charge));
    }

    /** Closes the room: leaves its websocket, then the screen. */
    public void doClose(Boolean confirm) {
        doLiveClose();
    }

    protected void doLiveClose() {
        mLiving = false;
        doDisconnectLiveChatRoom();
        finish();
    }

    public void doDisconnectLiveChatRoom() {
        mWebSocketPresenter.disconnect();
    }

    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
        mWebPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setFocusPlugin(Plugin plugin) {
        mWebPlugin = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebPlugin != null) {
            mWebPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    // In-room features: gifts and games

    public GiftSendPresenter mGiftSendPresenter;
    public GamePresenter mGamePresenter;
    public GiftBox mGiftBox;
    public boolean mShowBottomFollowTipsDialog = true;
    public FrameLayout flLayoutContent;
    public ViewGroup llLiving;
    public BarrageAnimLayout mBarrageAnimLayout;
    private ListPopupWindow mPopupListView;
    private boolean mSendGiftCountCustom;

    /** Lays the gift box, continue-send and game layer over the room's content, with their presenters. */
    protected void initGiftAndGame() {
        flLayoutContent = findViewById(R.id.layout_content);
        LayoutInflater.from(this).inflate(R.layout.live_room_gift_layer, flLayoutContent, true);
        llLiving = findViewById(R.id.ll_living);
        mBarrageAnimLayout = findViewById(R.id.barrage_anim_layout);
        findViewById(R.id.btn_gift).setOnClickListener(v -> doGift());
        mGiftSendPresenter = new GiftSendPresenter(this);
        mGamePresenter = new GamePresenter(this);
    }

    /** The gift button: the gift box on its default page. */
    public void doGift() {
        mGiftSendPresenter.showChooseGift(-1);
    }

    /** Sends the gift chosen in the box to the anchor; the continue-send button then offers more. */
    public void sendGift(GiftData gift) {
        mGiftSendPresenter.sendGift(gift, getAnchor());
        mGiftSendPresenter.showSendContinueBtn();
    }

    /** Sends one of the gift to the anchor from outside the box (a PK prop). */
    public void sendGiftOutOfBox(GiftData gift) {
        mGiftSendPresenter.sendGiftOutOfBox(gift, getAnchor());
    }

    /** Sends a gift to the room and shows it at once. */
    public void sendLiveMessageAndRefreshUI(LiveGiftMsg message) {
        mWebSocketPresenter.sendMessage(message);
        LiveGiftMessage shown = new LiveGiftMessage();
        shown.p = message.p;
        shown.m = new LiveGiftMessageContent();
        shown.m.g = new LiveGift();
        shown.m.g.i = message.m.g.i;
        shown.m.c = (int) message.m.n;
        shown.m.u = new LiveUser();
        shown.m.u.id = UserInfoProviderHelper.getUserId();
        shown.m.u.origin = UserInfoProviderHelper.getUserOrigin();
        shown.m.u.name = mUser != null ? mUser.name : null;
        receiveMessageAndRefreshUI(shown);
    }

    public void toPayActivity() {
        showToPayDialog();
    }

    /** A red envelope gift: the room screens that have red envelopes open their dialog. */
    public void showSendRedEnvelopesDialog() {
    }

    /** Opens the game (1024 lottery, 1026 mining, 1027 crystal) from a gift or a menu. */
    public void doGameOption(long gameId, String from) {
        if (mGamePresenter.isGameLive() && mGamePresenter.getGameId() == gameId) {
            mGamePresenter.showGameView();
        } else {
            mGamePresenter.removeGameView();
            mGamePresenter.addGameView(gameId, true);
        }
    }

    public boolean isGameVisible() {
        return mGamePresenter.isGameVisible();
    }

    /** No message load or device limit here, so effects (the send ripple) always run. */
    public boolean isMessageOverloadOrLowDevice() {
        return false;
    }

    public void setTransparentNavigationBarIfNeed() {
        if (!isGameVisible()) {
            WindowUtils.setTransparentNavigationBar(this);
        }
    }

    /** The enter animations' place follows the game view; this room has none to move. */
    public void dynamicUpdateEnterAnimLocation() {
    }

    /** Keeps the chat list above a game shown in the chat column. */
    public void onAutoAdjustChatRoomHeight() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
        lp.bottomMargin = mBottomBar.getHeight() + (mGamePresenter.isGameContentVisible() ? mGamePresenter.getGameViewHeight() : 0);
        mRecyclerView.setLayoutParams(lp);
    }

    public void showPopupListView(ListAdapter adapter, View anchor) {
        hidePopupListView();
        mPopupListView = new ListPopupWindow(this);
        mPopupListView.setAdapter(adapter);
        mPopupListView.setAnchorView(anchor);
        mPopupListView.setWidth(WindowUtils.dp2Px(160));
        mPopupListView.show();
    }

    public boolean isPopupListViewShowing() {
        return mPopupListView != null && mPopupListView.isShowing();
    }

    public void hidePopupListView() {
        if (isPopupListViewShowing()) {
            mPopupListView.dismiss();
        }
    }

    /** The chat input, for a chat (type 1) or a custom gift count (type 2). */
    public void showInputCommentView(int type) {
        setSendGiftCountCustom(type == 2);
        etComment.setHint(type == 2 ? R.string.live_gift_send_count_input : R.string.live_comment_hint);
        etComment.requestFocus();
    }

    public void setSendGiftCountCustom(boolean custom) {
        mSendGiftCountCustom = custom;
        if (!custom) {
            etComment.setHint(R.string.live_comment_hint);
        }
    }

    /** A custom count typed in: the gift box again, with that count. */
    private void onSendGiftCountInput(String text) {
        setSendGiftCountCustom(false);
        if (TextUtils.isDigitsOnly(text) && mGiftSendPresenter.getLiveGiftBox() != null) {
            mGiftSendPresenter.showChooseGift(-1);
            mGiftSendPresenter.getLiveGiftBox().onUpdateSendCount(text);
        }
    }

    // In-room features: admins, user cards

    /** Opens the room's admin list (the anchor's admin button). */
    public void showAdminList() {
        new AdminListDialog(this, getRoomId()).show();
    }

    /** An admin was set or cancelled (user.isAdmin tells which); the room screens may follow it. */
    public void onAddOrCancelAdminSuccess(User user) {
    }

    /** A user's name or avatar in the room was tapped: their page. */
    public void onUserNameClicked(User user) {
        UserInfoProviderHelper.get().toUserPage(this, user);
    }

    // The anchor's side: the stream, its beauty render, PK and mic, and the room widgets

    public StreamMediaPresenter mStreamMediaPresenter;
    public ByteDanceRenderPresenter mRenderPresenter;
    public PkPresenter mPkPresenter;
    public LiveMicPresenter mMicPresenter;
    public WishGiftPresenter mWishGiftPresenter;
    public FamilyPresenter mFamilyPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public LiveWidgetPresenter mLiveWidgetPresenter;
    public DecorPresenter mDecorPresenter;
    public LiveTouchPresenter mLiveTouchPresenter;
    public GlobalGiftView mGlobalGiftView;
    public TextureView mCameraView;
    public TextView tvDebugInfo;
    public TextView tvNickId;
    public TextView tvNickIdPrefix;
    public TextView tvNobleCount;
    public View llNickId;
    public View btnMore;
    public View dynamicAdjustContain;
    public View ivBackground;
    private View mConnectingView;

    /** The live's figures for its end: seconds live, viewers, likes and gifts. */
    public long mLiveDuration;
    public long mOnlineUserCount;
    public long mLiveLikeCount;
    public long mLiveGiftCount;
    private long mLiveStartTime;

    /** The views of the anchor's side; a screen's layout without them leaves them null. */
    protected void initAnchorViews() {
        mCameraView = findViewById(R.id.camera_view);
        tvDebugInfo = findViewById(R.id.tv_debug_info);
        tvNickId = findViewById(R.id.tv_nick_id);
        tvNickIdPrefix = findViewById(R.id.tv_nick_id_prefix);
        tvNobleCount = findViewById(R.id.tv_noble_count);
        llNickId = findViewById(R.id.ll_nick_id);
        btnMore = findViewById(R.id.btn_more);
        dynamicAdjustContain = findViewById(R.id.dynamic_adjust_contain);
        ivBackground = findViewById(R.id.iv_background);
        mConnectingView = findViewById(R.id.tv_connecting);
        mGlobalGiftView = findViewById(R.id.global_gift_view);
        if (btnMore != null) {
            btnMore.setOnClickListener(this);
        }
        for (int id : new int[]{R.id.iv_mute, R.id.iv_switch_camera, R.id.btn_admin, R.id.ll_effect}) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /** The presenters of the stream and of the room's parts; the stream only on the anchor's side. */
    protected void initStreamAndRoomPresenters() {
        mRenderPresenter = new ByteDanceRenderPresenter(this);
        mPkPresenter = new PkPresenter(this);
        mMicPresenter = new LiveMicPresenter(this);
        mWishGiftPresenter = WishGiftPresenter.of(this);
        mFamilyPresenter = new FamilyPresenter(this);
        mLiveButtonPresenter = new LiveButtonPresenter(this);
        mLiveWidgetPresenter = new LiveWidgetPresenter(this);
        mDecorPresenter = new DecorPresenter(this);
        mLiveTouchPresenter = new LiveTouchPresenter(this);
        mStreamMediaPresenter = createStreamMediaPresenter();
        if (mStreamMediaPresenter != null) {
            mStreamMediaPresenter.bindRenderPresenter(mRenderPresenter);
        }
    }

    /** The anchor pushes through TRTC or Agora, as the app's stream service says; a viewer pulls through the same service. */
    protected StreamMediaPresenter createStreamMediaPresenter() {
        boolean trtc = OneVsOneHelper.isUsingTRTCStreamMediaService();
        if (!isAnchor()) {
            return trtc ? new TRTCLivePullStreamMediaPresenter(this) : new LiveExoWithAgoraStreamMediaPresenter(this);
        }
        return trtc ? new TRTCLivePushStreamMediaPresenter(this) : new AgoraStreamMediaPresenter(this);
    }

    /** True on the anchor's own screen. */
    public boolean isAnchor() {
        return this instanceof LivePushActivity;
    }

    public User getCurrentUser() {
        return mUser;
    }

    public boolean isMicConnecting() {
        return mStreamMediaPresenter instanceof OnStreamMediaMicListener && ((OnStreamMediaMicListener) mStreamMediaPresenter).isMicConnecting();
    }

    public boolean isGameLive() {
        return mGamePresenter.isGameLive();
    }

    /** The debug line of the stream (url, device) shows only in builds that log. */
    protected boolean isShowLiveInfoRequired() {
        return LogUtils.LOGGABLE;
    }

    public void showConnecting() {
        if (mConnectingView != null) {
            mConnectingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideConnecting() {
        if (mConnectingView != null) {
            mConnectingView.setVisibility(View.GONE);
        }
        if (ivBackground != null) {
            ivBackground.setVisibility(View.GONE);
        }
    }

    /** The room's background while its video is missing (a co-host left, a PK ends). */
    public void showLoadingBackground() {
        if (ivBackground != null) {
            ivBackground.setVisibility(View.VISIBLE);
        }
    }

    /** Back to the single anchor's video: the camera view full screen again. */
    public void changeToCommonLiveView() {
        onUpdateCameraViewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 0);
        hideConnecting();
    }

    /** Places the camera view (a PK halves it under the top bar). */
    public void onUpdateCameraViewLayoutParams(int width, int height, int gravity, int topMargin) {
        if (mCameraView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, gravity);
        lp.topMargin = topMargin;
        mCameraView.setLayoutParams(lp);
    }

    /** The PK ranks' avatars: the lists were refilled, their adapters show them. */
    public void getOnlineUserAvatarCache(List<LiveOnlineUser> users, LiveOnlineUserAdapter adapter) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showNobleList() {
        NobleActivity.launch(this, getAnchor());
    }

    /** A tap on the room: one more like. */
    public void doSendLove() {
        mLiveLikeCount++;
    }

    /** Runs the retry again a moment later, dropping a pending one. */
    public void doReconnectLive(Runnable retry) {
        removeDelayed(retry);
        postDelayed(retry, LIVE_RETRY_DELAY);
    }

    private static final long LIVE_RETRY_DELAY = 2000;

    /** The height the hidden navigation bar gives back (none here: the bar stays). */
    public int getNavigationHideHeight() {
        return 0;
    }

    protected void onNavigationBarStatusChanged() {
    }

    /** The soft keyboard showed or hid (height: the keyboard's); the window's resize places the room. */
    public void onSoftKeyboardChanged(int height, boolean isShowKeyboard) {
    }

    /** The room goes live: the room's controls show and the live's clock starts. */
    protected void showLiveStartLayout() {
        mLiveStartTime = System.currentTimeMillis();
        showBtnActions();
    }

    protected void showBtnActions() {
        mBottomBar.setVisibility(View.VISIBLE);
    }

    /** The live ended: its duration is kept for the end screen. */
    protected void showLiveEndLayout() {
        if (mLiveStartTime > 0) {
            mLiveDuration = (System.currentTimeMillis() - mLiveStartTime) / 1000;
        }
        mBottomBar.setVisibility(View.GONE);
        hideConnecting();
    }

    /** The end screen's figures are up to date (the push screen fills its dialog). */
    protected void refreshLiveData() {
    }

    @Override
    public void doConfirm(boolean isPassive) {
        finish();
    }

    /** Starts the live again (after a reconnect, a call or a PK). */
    public void toStartLive() {
    }

    /** Clears what a PK left on the live (its punishment). */
    public void toRefreshLive() {
    }

    /** The live is closed from outside (another login, the server): the stream stops. */
    public void passiveCloseLive() {
    }

    /** The anchor went away for a moment (type 33) or came back (type 34). */
    protected void doAnchorSuspend() {
    }

    protected void doAnchorContinue() {
    }

    /** A phone call took the device, then left it. */
    public void onCallOffHook() {
    }

    public void onCallIdle() {
    }

    protected void onNetworkConnected() {
    }

    protected void onNetworkDisconnected() {
    }

    /** Closes open panels first; true when back did that. */
    public boolean onInterceptBackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onInterceptBackPressed()) {
            super.onBackPressed();
        }
    }

    /** The online users' count was tapped. */
    protected void onLiveUserClicked() {
    }

    /** Invites the user to the mic (the anchor's side). */
    public void doMicConnect(User toUser) {
    }

    /** A touch on a view handed to the room (the PK's other side): the room's swipes and taps. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mLiveTouchPresenter.onTouch(v, event);
    }

    @Override
    public void onAnimAvatarClick(User user) {
        onUserNameClicked(user);
    }

    /** The keyboard's height while shown (kept after it hides: the screens place views by it). */
    private int mKeyboardHeight;
    private boolean mKeyboardShown;

    /** Tells the screen when the soft keyboard shows or hides (the visible frame shrinks by it). */
    private void watchSoftKeyboard() {
        View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int rootHeight = content.getRootView().getHeight();
            int covered = rootHeight - visible.bottom;
            boolean shown = covered > rootHeight / 4;
            if (shown != mKeyboardShown) {
                mKeyboardShown = shown;
                if (shown) {
                    mKeyboardHeight = covered;
                }
                onSoftKeyboardChanged(mKeyboardHeight, shown);
            }
        });
    }

    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /** The network coming and going reaches the screen on the main thread. */
    private void watchNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(() -> onNetworkConnected());
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(() -> onNetworkDisconnected());
            }
        };
        cm.registerDefaultNetworkCallback(mNetworkCallback);
    }

    @Override
    protected void onDestroy() {
        if (mNetworkCallback != null) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
        }
        if (LiveHelper.getLivingActivity() == this) {
            LiveHelper.setLivingActivity(null);
        }
        super.onDestroy();
    }
}

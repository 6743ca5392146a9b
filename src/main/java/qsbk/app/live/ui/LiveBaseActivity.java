package qsbk.app.live.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import qsbk.app.core.model.User;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.model.LiveCommentMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSystemMessage;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.pay.arouter.PayDialogProvider;

/**
 * Base of the live room screens: the room shown ({@link #mLive}) and its anchor, the room's
 * websocket and its message list, the chat input and closing. The room screens themselves decide
 * what stopping the live means.
 */
public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener, WebInterface {

    private static final int REQUEST_CODE_SHARE = 1101;
    private static final int REQUEST_CODE_PAY = 1102;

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
    }

    @Override
    protected void initData() {
        mUser = UserInfoProviderHelper.getUser();
        mLiveActivityPresenter = new LiveActivityPresenter(this);
        mRedEnvelopesPresenter = new RedEnvelopesPresenter(this);
        initWebSocketPresenter();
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
        JSONArray activities = jsonObject.optJSONArray("activities");
        if (activities != null) {
            mLiveActivityPresenter.showActivity(AppUtils.fromJson(activities.toString(), new TypeToken<List<Activity>>() {
            }));
        }
    }

    public boolean isInPkMode() {
        return false;
    }

    /** A message of the room: the screen's own handling first, then the message list. */
    public void receiveMessageAndRefreshUI(LiveMessage message) {
        if (filterMessage(message)) {
            return;
        }
        switch (message.getMessageType()) {
            case LiveMessageFactory.TYPE_ENTER:
                mLive.visitors_count++;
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
            case LiveMessageFactory.TYPE_COMMENT:
            case LiveMessageFactory.TYPE_GIFT:
                showLiveMessage(message);
                break;
            case LiveMessageFactory.TYPE_CLOSE:
                setStopLive();
                break;
        }
    }

    /** True when the screen (or one of its presenters) handled the message itself. */
    protected boolean filterMessage(LiveMessage message) {
        return mLiveActivityPresenter.filterMessage(message);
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
        sendLiveMessageAndRefreshUI(new LiveCommentMessage(UserInfoProviderHelper.getUserId(), LiveMessageFactory.TYPE_COMMENT, text, 0));
    }

    /** Opens the gift box (the gift presenter's part of the room). */
    public void doGift() {
    }

    /** Opens the game of the room (the game presenter's part of the room). */
    public void doGameOption(long gameId) {
        doGameOption(gameId, null);
    }

    public void doGameOption(long gameId, String from) {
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

    @Override
    protected void onDestroy() {
        if (LiveHelper.getLivingActivity() == this) {
            LiveHelper.setLivingActivity(null);
        }
        super.onDestroy();
    }
}

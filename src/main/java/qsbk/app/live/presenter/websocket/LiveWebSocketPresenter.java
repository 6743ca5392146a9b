/*
 * Binds the generic websocket presenter to a live room activity. It builds the room lookup request
 * from the room, anchor and location data, and assembles a parameterized access URI from the
 * server address that comes back. Lifecycle events are forwarded to the activity: before connect,
 * server loaded, connected and the pay dialog. Each received message goes to the activity and is
 * counted per second, which feeds an overload score from 0 to 10; isMessageOverload reports it
 * once the score reaches 5.
 */
package qsbk.app.live.presenter.websocket;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.ext.CommonExt;
import qsbk.app.core.map.Location;
import qsbk.app.core.map.NearbyEngine;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.debug.DebugLiveWebSocketAdbBroadcastHelper;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.websocket.LiveWebSocketHandler;

public class LiveWebSocketPresenter extends WebSocketPresenter {

    private static final String TAG = "LiveWebSocketPresenter";

    /** 记录每秒收到的消息数量 */
    protected volatile long mStatMessageTime = 0;
    /**
     * Holds the message count for the window that began at mStatMessageTime, and is reset to zero
     * when that window closes.
     */
    protected volatile int mStatMessageCount = 0;

    /** 记录长时间统计到的消息是否超载 */
    protected volatile int mStatMessageOverloadCount = 0;

    public LiveBaseActivity mActivity;

    public LiveWebSocketPresenter(FragmentActivity activity) {
        super(activity);
        // The cast means the constructor throws ClassCastException unless the activity is a
        // LiveBaseActivity.
        mActivity = (LiveBaseActivity) activity;
        if (CommonExt.isDebugMode()) {
            DebugLiveWebSocketAdbBroadcastHelper.init(activity);
        }
    }

    @Override
    protected LiveWebSocketHandler createWebSocketHandler() {
        return LiveWebSocketHandler.create();
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage liveMessage) {
        super.receiveMessageAndRefreshUI(liveMessage);
        // The message is counted before the activity handles it, so isMessageOverload already
        // includes it.
        statMessageCountPerSecond();
        mActivity.receiveMessageAndRefreshUI(liveMessage);
    }

    /**
     * Does nothing here, so messages reach the activity only through receiveMessageAndRefreshUI.
     */
    @Override
    protected void showLiveMessage(LiveMessage liveMessage) {
    }

    @Override
    protected void showToPayDialog() {
        mActivity.showToPayDialog();
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        final Map<String, String> params = new HashMap<>();
        // mLiveRoom is read without a null check, unlike the activity fields below, so it must
        // already be set.
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        if (mActivity != null && mActivity.mLive != null) {
            params.put("room_type", Long.toString(mActivity.mLive.room_type));
            if (mActivity.mLive.author != null && mActivity.mLive.author.getOriginId() > 0) {
                params.put("anchorid", mActivity.mLive.author.getOriginIdStr());
                params.put("anchorsource", mActivity.mLive.author.getOriginStr());
            }
            // A saved location takes precedence, and the activity's pair is used only when both
            // coordinates differ from NON_LOCATION.
            Location location = NearbyEngine.getLastSavedLocation(false);
            if (location != null) {
                params.put("longitude", "" + location.longitude);
                params.put("latitude", "" + location.latitude);
            } else if (mActivity.longitude != Location.NON_LOCATION &&
                    mActivity.latitude != Location.NON_LOCATION) {
                params.put("longitude", "" + mActivity.longitude);
                params.put("latitude", "" + mActivity.latitude);
            }
        }
        return params;
    }

    @Override
    protected boolean isEnableConnectWebSocket() {
        // Connecting is allowed only while the activity is live, resumed and not finishing.
        return !isFinishing() && mActivity.mLiving && isOnResume();
    }

    @Override
    protected void onBeforeConnectWebSocket() {
        mActivity.onBeforeConnectWebSocket();
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return "https://live.example/select";
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse response) {
        super.onWebSocketServerIpLoaded(response);
        mActivity.onLiveRoomDataLoaded(response.parent);
    }

    @Override
    protected void connectWebSocket() {
        String uri = "wss://%s/access";
        if (mLiveRoom.srvIP.startsWith("wss://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("wss://", "");
            uri = String.format(uri, mLiveRoom.srvIP);
        } else if (mLiveRoom.srvIP.startsWith("ws://")) {
            // The scheme stays in srvIP, so a reconnect is plain too.
            uri = String.format("ws://%s/access", mLiveRoom.srvIP.replace("ws://", ""));
        } else if (!TextUtils.isDigitsOnly(mLiveRoom.srvIP.replace(".", ""))) {
            uri = String.format(uri, mLiveRoom.srvIP);
        } else {
            // 纯 IP 地址使用非加密连接
            uri = "ws://%s/access";
            uri = String.format(uri, mLiveRoom.srvIP);
        }
        final Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        // Unlike the anchor fields below, mActivity.mLive is read here without a null check.
        params.put("room_type", Long.toString(mActivity.mLive.room_type));
        params.put("encoding", "text");
        if (mActivity instanceof LivePullActivity) {
            LivePullActivity liveActivity = (LivePullActivity) mActivity;
            if (liveActivity.mStatSource != null) {
                params.put("state_source", liveActivity.mStatSource);
                params.put("state_tap_index", "" + liveActivity.mStateTapIndex);
            }
            if (liveActivity.mFrom == 2) {
                params.put("from", "feed");
            }
        }
        params.put("source", UserInfoProviderHelper.getUserOriginStr());
        params.put("source_id", UserInfoProviderHelper.getUserIdStr());
        if (mActivity.mLive != null && mActivity.mLive.author != null) {
            params.put("anchor_id", mActivity.mLive.author.getOriginIdStr());
            params.put("anchor_source", mActivity.mLive.author.getOriginStr());
        }
        // convertParams combines the base URI, the params and the live salt into the final URI
        // that the handler connects to.
        uri = NetRequest.convertParams(uri, params, 0, NetRequest.getLiveSalt());
        mWebSocketHandler.connect(uri);
    }

    @Override
    public void onConnect() {
        super.onConnect();
        mActivity.onWebSocketConnected();
    }

    public LinkedBlockingDeque<Object> getSendedQueue() {
        return mWebSocketHandler.getSendedQueue();
    }

    /**
     * Messages are counted in windows of at least one second, and a window is judged only when a
     * later message arrives. A window with 60 or more messages raises the score by one, up to 10,
     * and a window with 1 to 59 lowers it by one, down to 0. For example, five busy seconds in a
     * row take the score from 0 to 5. Seconds with no messages never trigger this check, so they
     * never lower the score.
     */
    public void statMessageCountPerSecond() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mStatMessageTime >= 1000) {
            LogUtils.d(TAG, "received message count " + mStatMessageCount + "/s and stat message overload count " + mStatMessageOverloadCount);
            if (mStatMessageCount >= 60) {
                if (mStatMessageOverloadCount < 10) {
                    mStatMessageOverloadCount++;
                }
            } else if (mStatMessageCount > 0 && mStatMessageOverloadCount > 0){
                mStatMessageOverloadCount -= 1;
            }
            mStatMessageTime = currentTime;
            mStatMessageCount = 0;
        }
        // This increment runs after any reset, so the message that closes a window starts the next
        // window with a count of 1.
        mStatMessageCount++;
    }

    public boolean isMessageOverload() {
        // Overload is reported at 5, which is half of the score's cap of 10.
        return mStatMessageOverloadCount >= 5;
    }

}

/*
 * Keeps a live room's websocket connected and routes what arrives on it. initWebSocket stores the
 * room, has the subclass build the handler, registers this presenter as its listener and starts a
 * reconnect. The posted runnable either fetches the server address over HTTP, when the room has no
 * srvIP, or asks the subclass to connect. Connect, disconnect and error callbacks reset or restart
 * a backoff made of three shared fields: a pending flag, a delay in seconds and a retry count.
 * Incoming messages are dispatched by type to system display, send-error handling or a reconnect
 * directed by the server.
 */
package qsbk.app.live.presenter.websocket;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.PackageUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.websocket.WebSocketHandler;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveReconnectMessageContent;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.model.LiveSystemMessage;
import qsbk.app.live.presenter.BasePresenter;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.live.websocket.LiveWebSocketHandler;

public abstract class WebSocketPresenter extends BasePresenter implements WebSocketHandler.OnMessageListener {
    protected static final String TAG = "websocket";
    /**
     * True while an ordinary reconnect is posted and has not yet run; it blocks a second post
     * until the runnable runs or a callback clears it. Being volatile, a write made on one thread
     * is seen on the others.
     */
    private volatile boolean mTryReconnectWebSocketExecuted = false;
    protected LiveRoom mLiveRoom;
    protected LiveWebSocketHandler mWebSocketHandler;
    /**
     * Seconds to wait before the runnable runs; it is multiplied by 1000 when posted.
     */
    private int mTryReconnectWebSocketDelay;
    /**
     * Attempts in the current backoff round; it also decides whether the address request may retry
     * (count below 3).
     */
    private int mTryReconnectWebSocketRetryCount;
    /**
     * Upper bound, in seconds, for the ordinary backoff delay; it is static and not final, so one
     * value is shared by every instance.
     */
    protected static int LIVE_RETRY_INTERVAL = 5;

    /**
     * Filled from the server-address response and cleared in detachActivity; this same map
     * reference is handed to the handler on each attach.
     */
    protected Map<String, String> mImageTemplateMap = new HashMap<>();

    public WebSocketPresenter(FragmentActivity activity) {
        super(activity);
    }

    public void initWebSocket(LiveRoom liveRoom) {
        mLiveRoom = liveRoom;
        // The handler must exist before tryReconnectWebSocket, which dereferences it without a
        // null check.
        mWebSocketHandler = createWebSocketHandler();
        mWebSocketHandler.attach(mImageTemplateMap);
        mWebSocketHandler.setOnMessageListener(this);
        tryReconnectWebSocket(false);
    }

    @Override
    protected void attachActivity(FragmentActivity activity) {
        super.attachActivity(activity);
        // The handler is null until initWebSocket has run, so an activity attached before that
        // gets no listener here.
        if (mWebSocketHandler != null) {
            mWebSocketHandler.attach(mImageTemplateMap);
            mWebSocketHandler.setOnMessageListener(this);
        }
    }

    /**
     * 获取websocket的消息处理器
     */
    public WebSocketHandler getAttachedWebSocketHandler() {
        return mWebSocketHandler;
    }

    @Override
    public void onReceiveMessage(Object message) {
        LiveMessage liveMessage = (LiveMessage) message;
        // Only messages with a seqId of zero or less reach the type dispatch.
        if (liveMessage.getSeqId() > 0) {
            return;
        }
        receiveMessageAndRefreshUI(liveMessage);
    }

    @Override
    public void onConnect() {
        // A successful connection cancels any pending attempt and restarts the backoff, so the
        // next drop waits 1 s first.
        removeDelayed(mTryReconnectWebSocketRunnable);
        mTryReconnectWebSocketRetryCount = 0;
        mTryReconnectWebSocketDelay = 1;
        mTryReconnectWebSocketExecuted = false;
    }

    @Override
    public void onDisconnect(int code, String reason) {
        mTryReconnectWebSocketExecuted = false;
        // On close code 403 the flag is cleared but no reconnect is scheduled.
        if (code == 403) {
            return;
        }
        tryReconnectWebSocket(false);
    }

    @Override
    public void onError(Throwable error) {
        mTryReconnectWebSocketExecuted = false;
        tryReconnectWebSocket(false);
    }

    /**
     * Clears the flag and removes other pending copies of itself first. With network and no room
     * address it fetches one; with an address it connects only if not connected and the subclass
     * allows it. Without network it re-enters the backoff.
     */
    protected Runnable mTryReconnectWebSocketRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.d(TAG, getTag() + " websocket try connect executing... ");
            mTryReconnectWebSocketExecuted = false;
            removeDelayed(this);
            if (NetworkUtils.getInstance().isNetworkAvailable()) {
                // With the base parameter check, a missing room or a roomID of 0 makes the fetch
                // return at once, and nothing further is scheduled.
                if (mLiveRoom == null || TextUtils.isEmpty(mLiveRoom.srvIP)) {
                    getWebSocketServerIp();
                } else if (!mWebSocketHandler.isConnected() && isEnableConnectWebSocket()) {
                    connectWebSocket();
                }
            } else if (isEnableConnectWebSocket()) {
                tryReconnectWebSocket(false);
            }
        }

    };

    /**
     * 获取当前登录的用户
     */
    public User getLoginUser() {
        return AppUtils.getInstance().getUserInfoProvider().getUser();
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public boolean isConnected() {
        // Null-safe, unlike tryReconnectWebSocket and getTag, which need initWebSocket to have
        // run.
        return mWebSocketHandler != null && mWebSocketHandler.isConnected();
    }

    public boolean isConnecting() {
        return mWebSocketHandler != null && mWebSocketHandler.isConnecting();
    }

    public void sendLiveMessageAndRefreshUI(LiveMessage liveMessage) {
        if (liveMessage != null) {
            // The same message is also passed through the local dispatch, as if it had been
            // received.
            mWebSocketHandler.sendMessage(liveMessage);
            receiveMessageAndRefreshUI(liveMessage);
        }
    }

    public void sendMessage(LiveMessageBase message) {
        if (message != null) {
            mWebSocketHandler.sendMessage(message);
        }
    }

    public void receiveMessageAndRefreshUI(LiveMessage liveMessage) {
        // Types other than these four are ignored here. The casts rely on LiveMessageFactory
        // giving each type its matching message class.
        int type = liveMessage.getMessageType();
        switch (type) {
            case LiveMessageFactory.TYPE_SYSTEM:
            case LiveMessageFactory.TYPE_SYSTEM_POPUP:
                onSystemMessage((LiveSystemMessage) liveMessage);
                break;
            case LiveMessageFactory.TYPE_SEND_ERROR:
                onSendError((LiveSendErrorMessage) liveMessage);
                break;
            case LiveMessageFactory.TYPE_RECONNECT:
                onServerReboot(liveMessage);
                break;
        }
    }

    private void onSystemMessage(LiveSystemMessage systemMessage) {
        boolean isNormalSystem = systemMessage.isNormalType();
        if (!isNormalSystem) {
            boolean isPopupWindowSystem = systemMessage.isPopupWindowType();
            if (isPopupWindowSystem) {
                showConfirmDialog(systemMessage, R.string.i_got_it);
            } else {
                showLiveMessage(systemMessage);
            }
        } else {
            showLiveMessage(systemMessage);
        }
    }

    private void showConfirmDialog(LiveMessage liveMessage, int okBtnTextId) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog);
        builder.message(liveMessage.getContent()).positiveAction(getString(okBtnTextId));
        AppUtils.showDialogFragment(getActivity(), builder);
    }

    protected abstract void showToPayDialog();

    protected abstract void showLiveMessage(LiveMessage liveMessage);

    protected void onSendError(LiveSendErrorMessage errorMessage) {
        // Drops the first queued sent message whose clientMessageId matches the error; the break
        // stops after one removal.
        LinkedBlockingDeque<Object> deque = mWebSocketHandler.getSendedQueue();
        if (deque != null && deque.size() > 0) {
            for (Object obj : deque) {
                if (errorMessage.getClientMessageId() == ((LiveMessageBase) obj).getClientMessageId()) {
                    deque.remove(obj);
                    break;
                }
            }
        }
        int errorCode = errorMessage.getErrorCode();
        // Code -2 only opens the pay dialog. For other codes, (-200, -100] first requests a config
        // refresh and then falls through to the checks below. For example, -150 refreshes the
        // config and is also shown as a toast.
        if (errorCode == -2) {
            showToPayDialog();
        } else {
            if (errorCode > -200 && errorCode <= -100) {
                if (!PackageUtils.isPackageBoBo(getActivity())) {
                    ConfigInfoUtil.instance().updateConfigInfo(true);
                }
                ConfigInfoUtil.instance().updateConfigInfo(true);
            }
            if (errorCode == -34) {
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        // The positive button of the -34 dialog opens mobile binding for the
                        // current activity.
                        AppUtils.getInstance().getUserInfoProvider().toMobileBind(WebSocketPresenter.this.getActivity());
                    }
                };
                builder.message(errorMessage.getContent()).positiveAction(getString(R.string.bind_now)).negativeAction
                        (getString(R.string.bind_later));
                AppUtils.showDialogFragment(getActivity(), builder);
            } else if (errorCode == -37) {
                showToPayDialog();
            } else if (errorCode == -330) {
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        // The -330 dialog also opens mobile binding, with an extra argument 2 and
                        // confirm/cancel labels.
                        AppUtils.getInstance().getUserInfoProvider().toMobileBind(WebSocketPresenter.this.getActivity(), 2);
                    }
                };
                builder.message(errorMessage.getContent()).positiveAction(getString(R.string.setting_confirm))
                        .negativeAction(getString(R.string.setting_cancel));
                AppUtils.showDialogFragment(getActivity(), builder);
            } else if (errorCode < -250 || errorCode > -221) {
                String message = errorMessage.getContent();
                ToastUtil.Long(TextUtils.isEmpty(message) ? getString(R.string.live_send_error) : message);
            }
        }
    }

    private void onServerReboot(LiveMessage liveMessage) {
        LiveReconnectMessageContent reconnect = (LiveReconnectMessageContent) liveMessage.getLiveMessageContent();
        // Acts only on content with r > 0 and a non-empty i; these replace the room id and server
        // address, and a room is created if none exists.
        if (reconnect != null && reconnect.r > 0 && !TextUtils.isEmpty(reconnect.i)) {
            if (mLiveRoom == null) {
                mLiveRoom = new LiveRoom();
            }
            mLiveRoom.roomID = reconnect.r;
            mLiveRoom.srvIP = reconnect.i;
            int delay = reconnect.c;
            // Delay clamping: c = -1 gives 1 s, c = 0 gives 0 s (immediate), and c = 45 is capped
            // to 30 s.
            if (delay < 0) {
                mTryReconnectWebSocketDelay = 1;
            } else {
                mTryReconnectWebSocketDelay = delay > 30 ? 30 : delay;
            }
            tryReconnectWebSocket(true);
        }
    }

    public String getTag() {
        // Dereferences the handler, so the log lines in the reconnect path also need initWebSocket
        // to have run.
        return mWebSocketHandler.getTag();
    }

    /**
     * 尝试重连websocket
     *
     * @param fromServer 是否是直接从server的重启信息中重连
     */
    public void tryReconnectWebSocket(boolean fromServer) {
        if (!isFinishing()) {
            LogUtils.d(TAG, getTag() + " websocket try connect preparing... " + mTryReconnectWebSocketDelay);
            if (fromServer) {
                // The server path ignores the pending flag, the connection state and the retry
                // count. The delay is read for the post and then reset to 1, so a later ordinary
                // backoff starts at 1 s.
                postDelayed(mTryReconnectWebSocketRunnable, mTryReconnectWebSocketDelay * 1000);
                mTryReconnectWebSocketDelay = 1;
            } else {
                // Schedules only when not connecting, not connected and nothing ordinary is
                // pending.
                if (!mWebSocketHandler.isConnecting() && !mWebSocketHandler.isConnected() && !mTryReconnectWebSocketExecuted) {
                    mTryReconnectWebSocketExecuted = true;
                    if (mTryReconnectWebSocketRetryCount > 3) {
                        mTryReconnectWebSocketDelay = 1;
                        mTryReconnectWebSocketRetryCount = 0;
                    }
                    mTryReconnectWebSocketRetryCount++;
                    // Subclass hook, called once per scheduled ordinary attempt, before the post.
                    onBeforeConnectWebSocket();
                    // The delay is posted first and grown afterwards. Starting at 1 the waits are
                    // 1 s, 3 s, 5 s, 5 s (1*2+1 = 3, 3*2+1 = 7 capped to 5), then the count and
                    // delay start over. After disconnect() sets it to 0, the first wait is 0 s,
                    // then 1 s.
                    postDelayed(mTryReconnectWebSocketRunnable, mTryReconnectWebSocketDelay * 1000);
                    if (mTryReconnectWebSocketDelay < LIVE_RETRY_INTERVAL) {
                        mTryReconnectWebSocketDelay = mTryReconnectWebSocketDelay * 2 + 1;
                    }
                    if (mTryReconnectWebSocketDelay > LIVE_RETRY_INTERVAL) {
                        mTryReconnectWebSocketDelay = LIVE_RETRY_INTERVAL;
                    }
                } else {
                    LogUtils.d(TAG, getTag() + " websocket try connect waiting... , connecting " + mWebSocketHandler
                            .isConnecting() + ", connected " + mWebSocketHandler.isConnected() + ", executed "
                            + mTryReconnectWebSocketExecuted);
                }
            }
        } else {
            // When the activity is finishing, the pending attempt is cancelled and the flag
            // cleared instead.
            removeDelayed(mTryReconnectWebSocketRunnable);
            mTryReconnectWebSocketExecuted = false;
        }
    }

    /**
     * 是否能够重连websocket
     *
     * @return false则websocket不会重连
     */
    protected boolean isEnableConnectWebSocket() {
        // Subclasses can override this to stop reconnection; the base only requires that the
        // activity is not finishing.
        return !isFinishing();
    }

    protected void onBeforeConnectWebSocket() {
    }

    protected boolean checkGetWebSocketServerIpParams() {
        // Precondition for fetching the address: a room with a positive id.
        return mLiveRoom != null && mLiveRoom.roomID > 0;
    }

    protected abstract String getWebSocketServerIpUrl();

    protected abstract void connectWebSocket();

    protected abstract LiveWebSocketHandler createWebSocketHandler();

    /**
     * 获取websocket的chat地址请求
     */
    public void getWebSocketServerIp() {
        if (isFinishing()) {
            LogUtils.d(TAG, getTag() + " websocket get server ip ignored by activity is finishing");
            return;
        }
        if (!checkGetWebSocketServerIpParams()) {
            LogUtils.d(TAG, getTag() + " websocket get server ip ignored by " + mLiveRoom);
            return;
        }
        LogUtils.d(TAG, getTag() + " websocket get server ip");
        String url = getWebSocketServerIpUrl();
        Callback callback = new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // On success the pending attempt is cancelled and the flag cleared before the
                // response is handled.
                removeDelayed(mTryReconnectWebSocketRunnable);
                mTryReconnectWebSocketExecuted = false;
                onWebSocketServerIpLoaded(response);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                onWebSocketServerIpFailed(errorCode, errorMessage);
            }

            @Override
            public Map<String, String> getParams() {
                return getWebSocketRequestParams();
            }
        };
        // The count was incremented before the runnable ran, so within a round attempts 1 and 2
        // allow request retries and attempts 3 and 4 do not.
        executeNetworkRequest(url, callback, "get_websocket_server_ip", mTryReconnectWebSocketRetryCount < 3);
    }

    protected void executeNetworkRequest(String url, Callback callback, String requestId, boolean
            retryEnabled) {
        NetRequest.getInstance().get(url, callback, requestId, retryEnabled);
    }

    protected void onWebSocketServerIpLoaded(BaseResponse response) {
        // Captured before mLiveRoom is replaced, so that a response with roomID 0 keeps the known
        // id.
        long roomId = mLiveRoom != null ? mLiveRoom.roomID : 0;
        LogUtils.d(TAG, getTag() + " websocket room id " + roomId + " server ip loaded");
        LiveRoom liveRoom = BaseResponseExKt.getResponse(response, new TypeToken<LiveRoom>() {
        });
        // A response without srvIP leaves the room unchanged and neither connects nor schedules a
        // retry.
        if (liveRoom != null && !TextUtils.isEmpty(liveRoom.srvIP)) {
            if (liveRoom.roomID == 0) {
                liveRoom.roomID = roomId;
            }
            mLiveRoom = liveRoom;
            if (mLiveRoom.template != null) {
                // Adds or overwrites keys; templates from earlier responses stay until
                // detachActivity.
                mImageTemplateMap.putAll(mLiveRoom.template);
            }
            if (mLiveRoom.balance > 0) {
                AppUtils.getInstance().getUserInfoProvider().setBalance(mLiveRoom.balance, mLiveRoom.package_coin);
            }
            mTryReconnectWebSocketRetryCount = 0;
            LogUtils.d(TAG, getTag() + " websocket address " + mLiveRoom.srvIP);
            // Connects when room_status is absent or its status is non-zero; a status of 0 leaves
            // the socket unconnected.
            if (mLiveRoom.room_status == null || mLiveRoom.room_status.status != 0) {
                connectWebSocket();
            }
        }
        // A top-level balance field is applied separately, so when the room also carries a
        // balance, setBalance runs twice and the top-level values are applied last.
        if (response.contains("balance")) {
            long balance = response.getSimpleDataLong("balance");
            long package_coin = response.getSimpleDataLong("package_coin");
            AppUtils.getInstance().getUserInfoProvider().setBalance(balance, package_coin);
        }
    }

    /**
     * 获取websocket连接地址失败
     */
    protected void onWebSocketServerIpFailed(int error, String errorMsg) {
        // The toast appears only for a negative code that has a message.
        if (error < 0 && !TextUtils.isEmpty(errorMsg)) {
            ToastUtil.Short(errorMsg);
        }
        mTryReconnectWebSocketExecuted = false;
        // Because && binds tighter than ||, this finishes for -50, for -538 to -509 inclusive, or
        // for -542. For example, -520 finishes, while -539 falls through to a retry; -20 opens
        // login with request code 1001.
        if (error == -50 || error <= -509 && error >= -538 ||
                error == -542) {
            finish();
        } else if (error == -20) {
            AppUtils.getInstance().getUserInfoProvider().toLogin(getActivity(),
                    1001);
        } else {
            tryReconnectWebSocket(false);
        }
    }

    public Map<String, String> getImageTemplateMap() {
        return mImageTemplateMap;
    }

    protected Map<String, String> getWebSocketRequestParams() {
        // mLiveRoom is non-null here because checkGetWebSocketServerIpParams passed before the
        // request was made.
        Map<String, String> params = new HashMap<>(3);
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("source", UserInfoProviderHelper.getUserOriginStr());
        params.put("source_id", UserInfoProviderHelper.getUserIdStr());
        return params;
    }

    public int getTryReconnectWebSocketDelay() {
        return mTryReconnectWebSocketDelay;
    }

    /**
     * Resets the retry state but does not remove a pending runnable.
     */
    public void disconnect() {
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
        }
        mTryReconnectWebSocketExecuted = false;
        mTryReconnectWebSocketRetryCount = 0;
        // A delay of 0 makes the next ordinary attempt run without waiting.
        mTryReconnectWebSocketDelay = 0;
    }

    public void detach() {
        if (mWebSocketHandler != null) {
            // Only detaches the handler; the connection itself is not closed here.
            mWebSocketHandler.detach();
        }
    }

    @Override
    protected void detachActivity() {
        super.detachActivity();
        if (mWebSocketHandler != null) {
            // The handler is disconnected and detached but kept, so a later attachActivity
            // re-attaches the same instance.
            mWebSocketHandler.disconnect();
            mWebSocketHandler.detach();
        }
        if (mImageTemplateMap != null) {
            mImageTemplateMap.clear();
        }
    }

}

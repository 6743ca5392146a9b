package qsbk.app.core.utils.websocket;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import qsbk.app.core.net.okhttp.OkHttpHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

/**
 * A websocket client on the shared OkHttpClient. Text frames are turned into message objects by
 * {@link #parseMessage(String)} (subclasses read their own message types) and handed to the
 * listener on the main thread; sent messages are kept in the sent queue until the caller drops them.
 */
public class WebSocketHandler {
    private static final String TAG = "WebSocketHandler";

    public interface OnMessageListener {
        void onReceiveMessage(Object message);

        void onConnect();

        void onDisconnect(int code, String reason);

        void onError(Throwable error);
    }

    protected final Map<String, String> mAttachMap = new HashMap<>();
    private final LinkedBlockingDeque<Object> mSendedQueue = new LinkedBlockingDeque<>();
    private OnMessageListener mOnMessageListener;
    private WebSocket mWebSocket;
    private volatile WebSocketListener mListener;
    private volatile boolean mConnecting;
    private volatile boolean mConnected;

    /**
     * Extra values the subclass needs to read messages (e.g. image templates).
     */
    public void attach(Map<String, String> map) {
        mAttachMap.clear();
        if (map != null) {
            mAttachMap.putAll(map);
        }
    }

    public void detach() {
        mOnMessageListener = null;
        mAttachMap.clear();
    }

    public void setOnMessageListener(OnMessageListener listener) {
        mOnMessageListener = listener;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public LinkedBlockingDeque<Object> getSendedQueue() {
        return mSendedQueue;
    }

    public void connect(String uri) {
        disconnect();
        LogUtils.d(TAG, getTag() + " connect " + uri);
        mConnecting = true;
        Request request = new Request.Builder().url(uri).build();
        mListener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (this != mListener) return;
                mConnecting = false;
                mConnected = true;
                post(() -> {
                    if (mOnMessageListener != null) mOnMessageListener.onConnect();
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (this != mListener) return;
                Object message = parseMessage(text);
                if (message != null) {
                    receiveMessageAndNotifyRefreshUI(message);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code == 1005 ? 1000 : code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (this != mListener) return;
                onDisconnected();
                post(() -> {
                    if (mOnMessageListener != null) mOnMessageListener.onDisconnect(code, reason);
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (this != mListener) return;
                LogUtils.w(TAG, getTag() + " failure " + t);
                onDisconnected();
                // A refused handshake is a disconnect with the server's status (403: not allowed in).
                int refused = response != null ? response.code() : 0;
                post(() -> {
                    if (mOnMessageListener == null) return;
                    if (refused >= 400) mOnMessageListener.onDisconnect(refused, response.message());
                    else mOnMessageListener.onError(t);
                });
            }
        };
        mWebSocket = OkHttpHelper.getOkHttpClient().newWebSocket(request, mListener);
    }

    /**
     * Sends the message as text while connected.
     */
    public void sendMessage(Object message) {
        WebSocket webSocket = mWebSocket;
        if (webSocket != null && mConnected && webSocket.send(toText(message))) {
            mSendedQueue.offer(message);
        }
    }

    public void disconnect() {
        WebSocket webSocket = mWebSocket;
        mWebSocket = null;
        mListener = null;
        onDisconnected();
        if (webSocket != null) {
            webSocket.close(1000, "disconnect");
        }
    }

    /**
     * The message object for a received text frame, or null to drop it. This reads the text as it is.
     */
    protected Object parseMessage(String text) {
        return text;
    }

    /**
     * The text frame for a message: strings as they are, other objects as JSON.
     */
    protected String toText(Object message) {
        return message instanceof String ? (String) message : AppUtils.toJson(message);
    }

    private void receiveMessageAndNotifyRefreshUI(Object message) {
        post(() -> {
            if (mOnMessageListener != null) mOnMessageListener.onReceiveMessage(message);
        });
    }

    private void onDisconnected() {
        mConnecting = false;
        mConnected = false;
    }

    private void post(Runnable runnable) {
        AppUtils.getInstance().getHandler().post(runnable);
    }
}

package qsbk.app.ye.videotools.live;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's native video library (not served): the RTMP publisher. There is no
 * RTMP server here, so it plays the publisher's side of the protocol: prepare connects to the URL
 * set (connected for an rtmp:// URL, else error 0 with EIO), start begins sending, stop ends. Callbacks come on the main thread, as the real one posts them.
 */
public class MediaPublisher {

    public interface OnConnectedListener {
        void onConnected(MediaPublisher publisher);
    }

    public interface OnInfoListener {
        void onInfo(MediaPublisher publisher, int what, int extra);
    }

    public interface OnErrorListener {
        void onError(MediaPublisher publisher, int what, int extra);
    }

    private static final int EIO = 5;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnConnectedListener mConnectedListener;
    private OnInfoListener mInfoListener;
    private OnErrorListener mErrorListener;
    private String mUrl;
    private boolean mStopped;

    public static MediaPublisher create(String logPath) {
        return new MediaPublisher();
    }

    public void setOnConnectListener(OnConnectedListener listener) {
        mConnectedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setURL(String url) {
        mUrl = url;
    }

    public void setDimension(int width, int height) {
    }

    public void setBitrateLevels(int[] levels) {
    }

    public void prepare(boolean audioOnly) {
        mHandler.post(() -> {
            if (mStopped) {
                return;
            }
            if (mUrl != null && mUrl.startsWith("rtmp://")) {
                mConnectedListener.onConnected(this);
            } else if (mErrorListener != null) {
                mErrorListener.onError(this, 0, EIO);
            }
        });
    }

    public void start() {
    }

    public void mute(boolean mute) {
    }

    public void stop() {
        mStopped = true;
    }
}

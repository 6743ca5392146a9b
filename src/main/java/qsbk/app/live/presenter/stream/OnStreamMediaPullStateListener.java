package qsbk.app.live.presenter.stream;

/**
 * A played stream's state: connected, buffering, failed, its first frame and its size.
 */
public interface OnStreamMediaPullStateListener extends OnStreamMediaConnectListener {

    void onRenderedFirstFrame(int width, int height);

    void onPlayerError(int what, String message);

    void onVideoSizeChanged(int width, int height);
}

/*
 * Starts a stream push by id with a watermark, stops it, and reports whether a push is running.
 */
package qsbk.app.live.presenter.stream;

public interface OnStreamMediaPushListener {

    boolean isPushing();

    void startPush(String streamId, String watermark);

    void stopPush(boolean force);
}

/*
 * Adds buffering, connect and error callbacks to the base media listener.
 */
package qsbk.app.live.presenter.stream;

public interface OnStreamMediaConnectListener extends OnStreamMediaListener {

    void onBuffering();

    void onConnect();

    void onError();
}

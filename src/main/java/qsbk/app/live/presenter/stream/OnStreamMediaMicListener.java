package qsbk.app.live.presenter.stream;

/**
 * A mic connection (co-host, PK or one-to-one call) over the RTC engine.
 */
public interface OnStreamMediaMicListener {

    boolean isMicConnecting();

    void initMicConnect();

    void openMicConnect(int type, String channel, String anchorId, String userId);

    void closeMicConnect();
}

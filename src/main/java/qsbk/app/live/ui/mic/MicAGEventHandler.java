/*
 * Listener contract that MicEngineEventHandler fans the engine's callbacks out to; its seven
 * methods mirror, argument for argument, the engine handler methods that class overrides.
 */
package qsbk.app.live.ui.mic;

/**
 * The RTC engine's callbacks that a mic connection listens to.
 */
public interface MicAGEventHandler {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserMuteVideo(int uid, boolean muted);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onStreamPublished(String url, int error);
}

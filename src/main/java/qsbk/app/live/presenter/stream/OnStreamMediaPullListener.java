/*
 * Playback of a room's stream: whether it plays, starting from its url and room, stopping, and its
 * volume.
 */
package qsbk.app.live.presenter.stream;

/**
 * Playing a room's stream.
 */
public interface OnStreamMediaPullListener {

    boolean isPlaying();

    void startLive(String url, String roomId, int showType, int streamType);

    void stopLive(boolean force);

    void setVolume(float volume);
}

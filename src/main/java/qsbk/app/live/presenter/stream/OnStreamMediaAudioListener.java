package qsbk.app.live.presenter.stream;

/**
 * A voice-only stream (the audio room): its mic connection, playback volume and local mute.
 */
public interface OnStreamMediaAudioListener extends OnStreamMediaMicListener {

    void setVolume(float volume);

    void muteLocalAudio(boolean mute);
}

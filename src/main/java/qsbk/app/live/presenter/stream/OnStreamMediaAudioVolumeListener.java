package qsbk.app.live.presenter.stream;

/** Told who is speaking in a voice channel (by user id). */
public interface OnStreamMediaAudioVolumeListener {
    void onUserTalking(String userId, boolean talking);
}

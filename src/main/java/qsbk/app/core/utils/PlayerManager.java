package qsbk.app.core.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one sound at a time (a resource or file uri) on an audio stream, once or looping; the
 * callback hears when it stops, played out or stopped.
 */
public class PlayerManager {

    public interface PlayCallback {
        void onStop();
    }

    private final int mStreamType;
    private MediaPlayer mPlayer;
    private PlayCallback mCallback;

    private PlayerManager(int streamType) {
        mStreamType = streamType;
    }

    public static PlayerManager getInstance(int streamType) {
        return new PlayerManager(streamType);
    }

    public void play(String uri, boolean loop, PlayCallback callback) {
        stop();
        mCallback = callback;
        try {
            MediaPlayer player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(mStreamType).build());
            player.setDataSource(AppUtils.getInstance().getAppContext(), Uri.parse(uri));
            player.setLooping(loop);
            player.setOnCompletionListener(mp -> stop());
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (Exception e) {
            LogUtils.e("PlayerManager", "play " + uri, e);
            stop();
        }
    }

    public void stop() {
        MediaPlayer player = mPlayer;
        mPlayer = null;
        if (player != null) {
            player.release();
        }
        PlayCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onStop();
        }
    }

    public void release() {
        stop();
    }
}

package qsbk.app.core.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays short sounds (tones, count-downs) from a uri with one MediaPlayer, one sound at a time:
 * a new sound stops the one playing.
 */
public class PlayerManager {

    private static final String TAG = "PlayerManager";

    private static PlayerManager sInstance;

    private final int mStreamType;
    private MediaPlayer mPlayer;
    private PlayCallback mCallback;

    private PlayerManager(int streamType) {
        mStreamType = streamType;
    }

    public static PlayerManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerManager(AudioManager.STREAM_MUSIC);
        }
        return sInstance;
    }

    /**
     * A player of its own on the given stream (AudioManager.STREAM_*).
     */
    public static PlayerManager getInstance(int streamType) {
        return new PlayerManager(streamType);
    }

    public void play(String uri) {
        play(uri, false, null);
    }

    /**
     * Plays the sound once or in a loop; the callback hears when it stops, by stop() or at its end.
     */
    public void play(String uri, boolean isLoop, PlayCallback callback) {
        stop();
        mCallback = callback;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(mStreamType).build());
            mPlayer.setDataSource(AppUtils.getInstance().getAppContext(), Uri.parse(uri));
            mPlayer.setLooping(isLoop);
            mPlayer.setOnCompletionListener(mp -> stop());
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "play " + uri, e);
            stop();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mCallback != null) {
            PlayCallback callback = mCallback;
            mCallback = null;
            callback.onStop();
        }
    }

    public void release() {
        stop();
        if (sInstance == this) {
            sInstance = null;
        }
    }

    public interface PlayCallback {
        void onStop();
    }
}

/*
 * Lazily creates one holder of the system AudioManager and passes volume and headset queries
 * through to it.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device's AudioManager, the volumes of its streams and its audio routing.
 */
public class AudioManagerUtils {

    private static AudioManagerUtils sInstance;
    private final AudioManager mAudioManager;

    private AudioManagerUtils() {
        mAudioManager = (AudioManager) AppUtils.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized so two threads cannot each build an instance. The first call needs
     * AppUtils.init to have stored the context.
     */
    public static synchronized AudioManagerUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AudioManagerUtils();
        }
        return sInstance;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * The value runs from 0 to getMaxVolume for the same stream type.
     */
    public int getCurrentVolume(int streamType) {
        return mAudioManager.getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        return mAudioManager.getStreamMaxVolume(streamType);
    }

    @SuppressWarnings("deprecation")
    public boolean isWiredHeadSetOn() {
        return mAudioManager != null && mAudioManager.isWiredHeadsetOn();
    }
}

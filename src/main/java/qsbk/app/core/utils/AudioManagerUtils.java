package qsbk.app.core.utils;

import android.content.Context;
import android.media.AudioManager;

/** The device's audio routing as the voice engine needs it. */
public class AudioManagerUtils {
    private static final AudioManagerUtils INSTANCE = new AudioManagerUtils();

    public static AudioManagerUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public boolean isWiredHeadSetOn() {
        AudioManager manager = (AudioManager) AppUtils.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
        return manager != null && manager.isWiredHeadsetOn();
    }
}

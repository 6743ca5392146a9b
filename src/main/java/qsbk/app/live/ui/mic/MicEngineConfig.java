package qsbk.app.live.ui.mic;

/**
 * How the mic's RTC engine is set up: role, video profile, and the channel and uid it joined.
 */
public class MicEngineConfig {
    public int mClientRole;
    public int mVideoProfile;
    public String mChannel;
    public int mUid;
}

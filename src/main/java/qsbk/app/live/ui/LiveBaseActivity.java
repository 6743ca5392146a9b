package qsbk.app.live.ui;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * Base of the live room screens: the room shown ({@link #mLive}) and its anchor. The room screens
 * themselves decide what stopping the live means.
 */
public abstract class LiveBaseActivity extends BaseActivity {

    public CommonVideo mLive;

    public User getAnchor() {
        return mLive != null ? mLive.author : null;
    }

    public long getRoomId() {
        return mLive != null ? mLive.id : 0;
    }

    /** Ends the live shown here (the anchor stopped it, or another room takes over). */
    public abstract void setStopLive();
}

package qsbk.app.live.ui;

import qsbk.app.core.ui.base.BaseActivity;

/**
 * Base of the screens that play or push a stream (live rooms and one-to-one calls): the room or
 * call they stream in.
 */
public abstract class StreamMediaActivity extends BaseActivity {

    public abstract long getRoomId();

    /** The mic/PK round the stream is in, null outside one. */
    public String getRoundId() {
        return null;
    }

    /** True when the screen handles a tap itself (the touch presenter then sends no like). */
    public boolean onInterceptTapPressed() {
        return false;
    }
}

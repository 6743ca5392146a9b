package qsbk.app.live.ui.ovo;

import qsbk.app.core.ui.base.BaseActivity;

/**
 * Base of the one-to-one call screens (user and anchor side). {@link OneVsOneHelper} keeps the one
 * open to block forwarding away from a call.
 */
public abstract class OneVsOneActivity extends BaseActivity {

    /** The screen's log tag. */
    protected final String TAG = getClass().getSimpleName();
}

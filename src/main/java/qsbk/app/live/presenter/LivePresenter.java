package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * A presenter of a part of the live room. Its room is {@link #mActivity}, null when the host is
 * another screen. The room hands it each message first ({@link #filterMessage}).
 */
public abstract class LivePresenter extends BasePresenter {

    protected LiveBaseActivity mActivity;

    public LivePresenter(FragmentActivity activity) {
        super(activity);
        if (activity instanceof LiveBaseActivity) {
            mActivity = (LiveBaseActivity) activity;
        }
    }

    /** True when the presenter handled the message, which then goes no further. */
    public boolean filterMessage(LiveMessage message) {
        return false;
    }

    /** True when the room is the anchor's own (the push screen). */
    public boolean isAnchor() {
        return mActivity != null && mActivity.isAnchor();
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
    }
}

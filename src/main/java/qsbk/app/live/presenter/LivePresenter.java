package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.model.User;
import qsbk.app.core.provider.UserInfoProviderHelper;

import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * A presenter of a live room: {@link #mActivity} is the room screen (null when the host is not
 * one); the room offers it each message first.
 */
public abstract class LivePresenter extends BasePresenter {

    protected LiveBaseActivity mActivity;

    public LivePresenter(FragmentActivity activity) {
        super(activity);
        if (activity instanceof LiveBaseActivity) {
            mActivity = (LiveBaseActivity) activity;
        }
    }

    /** True when the presenter handled the room's message itself. */
    public boolean filterMessage(LiveMessage message) {
        return false;
    }

    /** True when the signed-in user is the room's anchor. */
    public boolean isAnchor() {
        User anchor = mActivity != null ? mActivity.getAnchor() : null;
        return anchor != null && anchor.getOriginId() == UserInfoProviderHelper.getUserId()
                && anchor.getOrigin() == UserInfoProviderHelper.getUserOrigin();
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
    }
}

package qsbk.app.live.presenter.mic;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.live.presenter.LivePresenter;
import qsbk.app.live.presenter.stream.OnStreamMediaMicListener;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.ui.ovo.OneVsOneAnchorActivity;

/**
 * 连麦基础：a mic link (PK between two anchors, or a one-to-one call) over the screen's stream
 * presenter, which does the linking ({@link OnStreamMediaMicListener}).
 * {@link #mLivePushActivity} is the push screen, null on every other screen.
 */
public abstract class MicBasePresenter extends LivePresenter {

    protected LivePushActivity mLivePushActivity;
    /**
     * The screen's stream presenter, looked up again before each link call because a screen may
     * replace it (the 1v1 caller does when the service changes).
     */
    protected StreamMediaPresenter mStreamMediaPresenter;
    protected boolean isInPkMode;

    public MicBasePresenter(FragmentActivity activity) {
        super(activity);
        if (activity instanceof LivePushActivity) {
            mLivePushActivity = (LivePushActivity) activity;
        }
        // The 1v1 screens reset the mic views from their initData, before the lifecycle attaches.
        updateStreamMediaPresenter();
    }

    @Override
    protected void attachActivity(FragmentActivity activity) {
        super.attachActivity(activity);
        updateStreamMediaPresenter();
    }

    private void updateStreamMediaPresenter() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LiveBaseActivity) {
            mStreamMediaPresenter = ((LiveBaseActivity) activity).mStreamMediaPresenter;
        } else if (activity instanceof OneVsOneActivity) {
            mStreamMediaPresenter = ((OneVsOneActivity) activity).getStreamMediaPresenter();
        }
    }

    public OnStreamMediaMicListener getStreamMediaMicPresenter() {
        updateStreamMediaPresenter();
        return (OnStreamMediaMicListener) mStreamMediaPresenter;
    }

    /**
     * The push screen's anchor and the 1v1 anchor link as anchors; viewers and callers do not.
     */
    public boolean isAnchor() {
        return mLivePushActivity != null || getActivity() instanceof OneVsOneAnchorActivity;
    }

    public void initMicConnect() {
        getStreamMediaMicPresenter().initMicConnect();
    }

    public void closeMicConnect() {
        getStreamMediaMicPresenter().closeMicConnect();
    }

    public boolean isMicConnecting() {
        return getStreamMediaMicPresenter() != null && getStreamMediaMicPresenter().isMicConnecting();
    }
}

package qsbk.app.live.presenter.mic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.R;
import qsbk.app.live.presenter.LivePresenter;
import qsbk.app.live.presenter.stream.OnStreamMediaMicListener;

/**
 * The live room's mic: the co-host's video in the small mic window over the room. A mic whose
 * video never shows is closed again.
 */
public class LiveMicPresenter extends LivePresenter {

    private static final String TAG = "LiveMicPresenter";
    private static final long MIC_VIDEO_TIMEOUT = 20 * 1000;

    private final FrameLayout mMicVideoContainer;

    private final Runnable mNoVideoRunnable = () -> {
        LogUtils.w(TAG, "mic video did not show, close the mic");
        doMicCloseConfirm();
    };

    public LiveMicPresenter(FragmentActivity activity) {
        super(activity);
        mMicVideoContainer = findViewById(R.id.fl_mic_video);
    }

    /** The co-host's (or the viewer's own) video goes into the mic window. */
    public void setupLocalVideo(View videoView) {
        showMicVideo(videoView);
    }

    /** The remote user uid's video goes into the mic window; it must show in time. */
    public void setupRemoteVideo(int uid, View videoView) {
        showMicVideo(videoView);
        postDelayed(mNoVideoRunnable, MIC_VIDEO_TIMEOUT);
    }

    /** The remote video showed: the no-video close is dropped. */
    public void removeSurfaceRunnable() {
        removeDelayed(mNoVideoRunnable);
    }

    public boolean isShowingMicUserInfo() {
        return mMicVideoContainer != null && mMicVideoContainer.getVisibility() == View.VISIBLE;
    }

    /** Ends the mic: the stream leaves the mic channel and the window closes. */
    public void doMicCloseConfirm() {
        removeSurfaceRunnable();
        if (mActivity != null && mActivity.mStreamMediaPresenter instanceof OnStreamMediaMicListener) {
            ((OnStreamMediaMicListener) mActivity.mStreamMediaPresenter).closeMicConnect();
        }
        if (mMicVideoContainer != null) {
            mMicVideoContainer.removeAllViews();
            mMicVideoContainer.setVisibility(View.GONE);
        }
    }

    private void showMicVideo(View videoView) {
        if (mMicVideoContainer == null) {
            return;
        }
        if (videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        mMicVideoContainer.removeAllViews();
        mMicVideoContainer.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMicVideoContainer.setVisibility(View.VISIBLE);
    }
}

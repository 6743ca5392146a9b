/*
 * Runs the video layout of a one-to-one call, with one full-size container and one small window
 * that can be dragged. On connect, setupRemoteVideo puts the remote SurfaceView into the slot held
 * by the local view, and resetVideoView puts it back on hang-up. resetVideoView finds the views on
 * its first call, so it has to run before onSwitchVideoView or onTouch, which use the containers.
 * Elevation records which container is the small one. A drag moves that container through its
 * margins, and a confirmed single tap swaps the two windows while a mic connection is active.
 */
package qsbk.app.live.presenter.mic;

import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.ui.ovo.OneVsOneAnchorActivity;
import qsbk.app.live.utils.Utils;

/**
 * 1v1 连麦
 */
public class OneVsOneMicPresenter extends MicBasePresenter implements View.OnTouchListener {

    private static final String TAG = "OneVsOneMicPresenter";
    private View mTextureView;
    private View mTextureViewPreview;
    private View mRemoteVideoView;
    private View mLocalVideoView;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Size of the small window, 100 by 150 dp, used to clamp drags so the window stays fully on
     * screen.
     */
    private int mSmallVideoHeight;
    private int mSmallVideoWidth;
    private View mBackgroundIv;

    /**
     * Raw screen point that a drag measures from; it is updated only on moves that were not
     * clamped.
     */
    private int mTouchStartY;
    private int mTouchStartX;
    private boolean isAnchor;
    private GestureDetectorCompat mGestureDetector;
    private OneVsOneActivity mActivity;
    private FrameLayout mTextureViewContainer;
    private int mCornerRadius;
    private FrameLayout mPreviewContainer;

    public OneVsOneMicPresenter(FragmentActivity activity) {
        super(activity);
        // The cast throws if the activity is not a OneVsOneActivity.
        mActivity = (OneVsOneActivity) activity;
        mScreenWidth = WindowUtils.getScreenWidth();
        mScreenHeight = WindowUtils.getScreenExactHeight();
        mSmallVideoWidth = WindowUtils.dp2Px(100);
        mSmallVideoHeight = WindowUtils.dp2Px(150);
        mCornerRadius = WindowUtils.dp2Px(5);
        // Anchors show their own camera in the preview texture and viewers in the full-size
        // texture; setupRemoteVideo depends on this.
        isAnchor = mActivity instanceof OneVsOneAnchorActivity;
        mGestureDetector = new GestureDetectorCompat(mActivity, new SingleTapGestureListener());
    }

    /**
     * 确保显示小窗口
     */
    public void ensureShowSmallWindow() {
        // Before a remote view exists, this restores the layout in which the preview container is
        // the small window.
        if (mRemoteVideoView == null && !isLocalVideoViewInPreviewWindow()) {
            onSwitchVideoView();
        }
    }

    /**
     * Both containers start at equal elevation, which means the preview container is the small
     * one, and a swap raises the full-size container above it. Before Lollipop this always returns
     * true, so no swap ever happens.
     */
    private boolean isLocalVideoViewInPreviewWindow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || mPreviewContainer.getElevation() >= mTextureViewContainer.getElevation();
    }

    public void setupRemoteVideo(SurfaceView surfaceView) {
        mLocalVideoView = isAnchor ? mTextureViewPreview : mTextureView;
        mRemoteVideoView = surfaceView;
        // The remote view takes the local view's slot, layout params and id.
        exchangeVideoView(mLocalVideoView, mRemoteVideoView);
        // After the exchange, the layout is reset so the preview container is the small window.
        if (!isLocalVideoViewInPreviewWindow()) {
            onSwitchVideoView();
        }
    }

    protected void exchangeVideoView(View oldView, View newView) {
        // A view that already has a parent cannot be added again, so an exchange that is already
        // done is skipped.
        if (newView.getParent() != null) {
            return;
        }
        ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent == null) return;
        int index = parent.indexOfChild(oldView);
        parent.removeView(oldView);
        // Copying the params and id and reusing the index keeps the same position, stacking order
        // and lookups by id.
        newView.setLayoutParams(oldView.getLayoutParams());
        newView.setId(oldView.getId());
        parent.addView(newView, index);
    }

    public void doMicConnect(String micId, int localUid, int remoteUid) {
        QbStatService.onEvent("1v1_doMicConnect", micId, localUid, remoteUid);
        initMicConnect();
        // The ids are passed as strings, the other side's first and the own one (the uid that
        // joins the channel) last. Mic type 3 matches the default mMicType in StreamMediaPresenter.
        getStreamMediaMicPresenter().openMicConnect(3, micId, String.valueOf(remoteUid), String.valueOf(localUid));
        // The small window goes back to its default corner for each new connection.
        ensureSmallWindowLocation();
    }

    private void ensureSmallWindowLocation() {
        LogUtils.d(TAG, "ensureSmallWindowLocation");
        // A width of zero means the container has not been laid out yet, so it is left alone.
        if (mPreviewContainer != null && mPreviewContainer.getWidth() > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPreviewContainer.getLayoutParams();
            params.rightMargin = WindowUtils.getDimen(R.dimen.live_ovo_preview_right);
            params.topMargin = WindowUtils.getStatusBarHeight() + WindowUtils.getDimen(R.dimen.live_ovo_preview_top);
            mPreviewContainer.setLayoutParams(params);
            mPreviewContainer.setTranslationX(0);
            mPreviewContainer.setTranslationY(0);
        }
    }

    @Override
    public void closeMicConnect() {
        LogUtils.d(TAG, "closeMicConnect");
        getStreamMediaMicPresenter().closeMicConnect();
        // resetVideoView finds the containers if needed, so they are normally non-null when they
        // are hidden below.
        resetVideoView();
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setTranslationX(0);
            mTextureViewContainer.setTranslationY(0);
            mTextureViewContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mTextureViewContainer, View.GONE);
        }
        if (mPreviewContainer != null) {
            mPreviewContainer.setTranslationX(0);
            mPreviewContainer.setTranslationY(0);
            mPreviewContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mPreviewContainer, View.GONE);
        }
    }

    public void onSwitchVideoView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        boolean flag = isLocalVideoViewInPreviewWindow();
        LogUtils.d(TAG, "onSwitchVideoView " + flag);
        // Swapping the two containers' layout params moves the small-window size and margins to
        // the other container.
        FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) mTextureViewContainer.getLayoutParams();
        FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) mPreviewContainer.getLayoutParams();
        mTextureViewContainer.setLayoutParams(previewParams);
        mPreviewContainer.setLayoutParams(textureParams);
        mTextureViewContainer.setTranslationX(0);
        mTextureViewContainer.setTranslationY(0);
        mPreviewContainer.setTranslationX(0);
        mPreviewContainer.setTranslationY(0);
        // With flag true, elevations become 1 and -1, so the full-size container is drawn as the
        // small window above the preview. With flag false they all go back to 0, and the next call
        // sees equal values.
        mBackgroundIv.setElevation(flag ? -2 : 0);
        mTextureViewContainer.setElevation(flag ? 1 : 0);
        mPreviewContainer.setElevation(flag ? -1 : 0);
        // Only the container that is currently small takes drag and tap events.
        mTextureViewContainer.setOnTouchListener(flag ? this : null);
        mPreviewContainer.setOnTouchListener(flag ? null : this);

        Utils.setCornerAfterLollipop(mTextureViewContainer, flag ? mCornerRadius : 0);
        Utils.setCornerAfterLollipop(mPreviewContainer, flag ? 0 : mCornerRadius);
    }

    /**
     * 挂断时需要重置videoView状态
     */
    public void resetVideoView() {
        LogUtils.d(TAG, "resetVideoView");
        // The lookups run only once; later calls just clear any drag translation.
        if (mBackgroundIv == null) {
            mBackgroundIv = findViewById(R.id.live_ovo_aty_full_screen_background);
        }
        if (mTextureViewContainer == null) {
            mTextureViewContainer = findViewById(R.id.live_ovo_aty_fl_ttv_container);
            mTextureView = findViewById(R.id.live_ovo_aty_ttv);
        } else {
            mTextureViewContainer.setTranslationX(0);
            mTextureViewContainer.setTranslationY(0);
        }
        if (mPreviewContainer == null) {
            mPreviewContainer = findViewById(R.id.live_ovo_aty_fl_preview_container);
            mTextureViewPreview = findViewById(R.id.live_ovo_aty_ttv_preview);
            mPreviewContainer.setOnTouchListener(this);
        } else {
            mPreviewContainer.setTranslationX(0);
            mPreviewContainer.setTranslationY(0);
        }
        // Clearing both references lets the next setupRemoteVideo start fresh and lets
        // ensureShowSmallWindow act again.
        if (mRemoteVideoView != null) {
            exchangeVideoView(mRemoteVideoView, mLocalVideoView);
            mRemoteVideoView = null;
            mLocalVideoView = null;
        }
        if (!isLocalVideoViewInPreviewWindow()) {
            onSwitchVideoView();
        }
        // The remote camera flag lives on the shared stream presenter and has to be reset on each
        // hang-up.
        mStreamMediaPresenter.mRemoteCameraOpen = false;
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Leaving the screen also hangs up and resets the views.
        closeMicConnect();
    }

    @Override
    public boolean isMicConnecting() {
        return getStreamMediaMicPresenter().isMicConnecting();
    }

    protected class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Swapping happens only during a mic connection; other taps are ignored.
            if (isMicConnecting()) {
                onSwitchVideoView();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                boolean isLocalVideoViewInPreviewWindow = isLocalVideoViewInPreviewWindow();
                // Only the container that is currently the small window is moved.
                View target = isLocalVideoViewInPreviewWindow ? mPreviewContainer : mTextureViewContainer;
                // Example: screen width 1080 and small width 300 px; if x 700 plus a delta of 100
                // gives 800, it is clamped to 780.
                float targetX = target.getX() + (int) event.getRawX() - mTouchStartX;
                float targetY = target.getY() + (int) event.getRawY() - mTouchStartY;

                if (targetX < 0) {
                    targetX = 0;
                } else if (targetX > mScreenWidth - mSmallVideoWidth) {
                    targetX = mScreenWidth - mSmallVideoWidth;
                } else {
                    // When clamped, the start point stays put, so the window holds at the edge
                    // until the finger moves back past where it left.
                    mTouchStartX = (int) event.getRawX();
                }
                if (targetY < 0) {
                    targetY = 0;
                } else if (targetY > mScreenHeight - mSmallVideoHeight) {
                    targetY = mScreenHeight - mSmallVideoHeight;
                } else {
                    mTouchStartY = (int) event.getRawY();
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
                // The position becomes a right margin; x 780 gives 1080 - 780 - 300 = 0.
                layoutParams.rightMargin = (int) (mScreenWidth - targetX - mSmallVideoWidth);
                layoutParams.topMargin = (int) (targetY);

                target.setLayoutParams(layoutParams);
                LogUtils.d(TAG, "dragVideoView target " + targetX + "," + targetY);
                break;
            default:
                break;
        }
        // Each event also goes to the gesture detector, and the listener returns true so this view
        // keeps receiving later events.
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}

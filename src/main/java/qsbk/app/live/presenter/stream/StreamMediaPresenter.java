/*
 * Abstract base for presenters that drive streaming media. It holds the local camera and audio
 * flags, the remote camera flag, the mic channel and type, and an optional render presenter.
 * Subclasses set up with a texture view and listener in init and release in deInit, which runs on
 * detach. Audio changes reach observers through LiveData.
 */
package qsbk.app.live.presenter.stream;

import android.view.TextureView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import qsbk.app.core.stat.QbStatService;
import qsbk.app.live.presenter.BasePresenter;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.StreamMediaActivity;
import qsbk.app.live.ui.ovo.OneVsOneAnchorActivity;

/**
 * 流媒体接入
 */
public abstract class StreamMediaPresenter extends BasePresenter {

    public static final String TAG = "StreamMediaPresenter";

    // 本地是否开摄像头
    public boolean mLocalCameraOpen = true;
    // 本地是否开麦克风
    public boolean mLocalAudioOpen = true;
    /**
     * Set by subclasses or other presenters; OneVsOneMicPresenter clears it on each hang-up.
     */
    public boolean mRemoteCameraOpen = false;
    protected String mMicChannel;
    protected ByteDanceRenderPresenter mRenderPresenter;
    protected int mMicType = 3;
    protected StreamMediaActivity mActivity;

    /**
     * Field initializers run in order, so this starts with mLocalAudioOpen already true.
     */
    public MutableLiveData<Boolean> audioOpenLiveData = new MutableLiveData<>(mLocalAudioOpen);

    public StreamMediaPresenter(FragmentActivity activity) {
        super(activity);
        // For any other activity type mActivity stays null, and isAnchor then returns false.
        if (activity instanceof StreamMediaActivity) {
            mActivity = (StreamMediaActivity) activity;
        }
    }

    public abstract void init(TextureView textureView, OnStreamMediaListener listener);

    public void bindRenderPresenter(ByteDanceRenderPresenter renderPresenter) {
        mRenderPresenter = renderPresenter;
    }

    protected boolean isAnchor() {
        // Anchors are the one-to-one anchor screen and the live push screen.
        return mActivity instanceof OneVsOneAnchorActivity || mActivity instanceof LivePushActivity;
    }

    protected void onEventStat(String event, Object k, Object v, Object v1) {
        QbStatService.onEvent(event, k, v, v1);
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Subclass resources are released whenever the presenter is detached from its activity.
        deInit();
    }


    public abstract void deInit();

    public void enableAudio(boolean enable) {
        this.mLocalAudioOpen = enable;
        // postValue can be called from any thread and delivers on the main thread later, so
        // observers may see only the last of several quick changes.
        audioOpenLiveData.postValue(enable);
    }

}

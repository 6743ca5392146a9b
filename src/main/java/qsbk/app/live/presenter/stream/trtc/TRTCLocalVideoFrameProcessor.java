package qsbk.app.live.presenter.stream.trtc;

import android.os.SystemClock;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

/**
 * Hands each local camera texture to the beauty/effect render presenter before TRTC encodes it.
 * The renderer draws into the texture in place; the first frame it can't render reports the
 * render presenter's init error once (TRTC then falls back to its built-in beauty) and the frame
 * goes on as it came.
 */
public class TRTCLocalVideoFrameProcessor implements TRTCCloudListener.TRTCVideoFrameListener {

    private static final String TAG = "TRTCLocalVideoFrameProcessor";

    private ByteDanceRenderPresenter mRenderPresenter;
    private boolean mInitErrorNotified;

    public TRTCLocalVideoFrameProcessor(ByteDanceRenderPresenter renderPresenter) {
        mRenderPresenter = renderPresenter;
    }

    @Override
    public int onProcessVideoFrame(int texture, int width, int height) {
        ByteDanceRenderPresenter renderPresenter = mRenderPresenter;
        if (renderPresenter == null) {
            return texture;
        }
        boolean processed = renderPresenter.processTexture(texture, TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D,
                width, height, 0, SystemClock.elapsedRealtimeNanos());
        if (!processed && !mInitErrorNotified) {
            mInitErrorNotified = true;
            LogUtils.w(TAG, "render presenter can't process frames, built-in beauty is used");
            renderPresenter.notifyInitError();
        }
        return texture;
    }

    public void release() {
        mRenderPresenter = null;
    }
}

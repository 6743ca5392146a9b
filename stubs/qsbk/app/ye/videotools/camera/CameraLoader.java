package qsbk.app.ye.videotools.camera;

import android.os.Looper;

/**
 * Stand-in for the maker's native video library (not served): opens the camera (a device, so not
 * rebuilt: opening it always succeeds) into its renderer, switches between front and back and
 * releases it.
 */
public class CameraLoader {

    public boolean mFrontCamera = true;

    private final int mFrontCameraId;
    private final CameraRender mRender;
    private int mCameraId;
    private boolean mEnabled;

    public CameraLoader(int frontCameraId, CameraHelper helper, CameraRender render, Looper looper) {
        mFrontCameraId = frontCameraId;
        mCameraId = frontCameraId;
        mRender = render;
    }

    public void setLiveFlag() {
    }

    public void setUpCamera() throws Exception {
        mEnabled = true;
        mRender.onCameraOpened();
    }

    public boolean isCameraEnable() {
        return mEnabled;
    }

    public int getCameraError() {
        return 0;
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
        mCameraId = mFrontCamera ? mFrontCameraId : 1 - mFrontCameraId;
        if (mEnabled) {
            mRender.onCameraOpened();
        }
    }

    public int getCameraFacing() {
        return mCameraId;
    }

    public void releaseCamera() {
        mEnabled = false;
    }

    public int getCameraWidth() {
        return 1280;
    }

    public int getCameraHeight() {
        return 720;
    }

    public int getCameraOrientation() {
        return mFrontCamera ? 270 : 90;
    }
}

package qsbk.app.ye.videotools.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Stand-in for the maker's native video library (not served): finds the device's front camera.
 */
public class CameraHelper {

    public CameraHelper(Context context) {
    }

    /** The id of the front camera, -1 when the device has none. */
    public int hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return -1;
    }
}

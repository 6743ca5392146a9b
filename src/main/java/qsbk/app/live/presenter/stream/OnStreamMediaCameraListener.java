package qsbk.app.live.presenter.stream;

/**
 * The local camera of a stream: whether it runs, switching front and back, reopening after a
 * pause, and following the screen's camera and audio switches.
 */
public interface OnStreamMediaCameraListener {

    boolean isCameraEnabled();

    void switchCamera();

    void onResume();

    /** The screen's camera switch changed: open or close the camera to match. */
    void onCameraStatusChanged();

    /** The screen's camera or audio switch changed: tell the stream. */
    void onCameraParamsChanged();

    void closeCamera();

    void openCamera();
}

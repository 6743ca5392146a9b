package qsbk.app.ye.videotools.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import qsbk.app.ye.videotools.faceu.RendererListener;
import qsbk.app.ye.videotools.live.MediaPublisher;

/**
 * Stand-in for the maker's native video library (not served): the camera preview renderer, a
 * renderer, so not rebuilt. It follows its TextureView's surface, tells its listener when the
 * surface comes and goes and when the camera is ready, and passes camera frames through the bound
 * renderer hook; it feeds the publisher it is given.
 */
public class CameraRender implements TextureView.SurfaceTextureListener {

    public interface SurfaceListener {
        void onSurfaceTextureAvailable();

        void onSurfaceTextureDestroyed();

        void onCameraReady();
    }

    private final SurfaceListener mListener;
    private SurfaceTexture mSurfaceTexture;
    private RendererListener mRendererListener;
    private MediaPublisher mSink;
    private int mOutWidth;
    private int mOutHeight;

    public CameraRender(SurfaceListener listener, String logPath) {
        mListener = listener;
    }

    public void setTextureView(TextureView view, boolean live, int outWidth, int outHeight) {
        resetOutSize(outWidth, outHeight);
        if (view.isAvailable()) {
            onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    public void bindFuRender(RendererListener listener) {
        mRendererListener = listener;
    }

    public void setFlipFlag(boolean horizontal, boolean vertical) {
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public void setSink(MediaPublisher publisher) {
        mSink = publisher;
    }

    public void resetOutSize(int width, int height) {
        mOutWidth = width;
        mOutHeight = height;
    }

    /** The camera opened: the listener hears it and its first frame goes through the hook. */
    void onCameraOpened() {
        mListener.onCameraReady();
        if (mRendererListener != null) {
            mRendererListener.onDrawFrame(0, mOutWidth, mOutHeight);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        mListener.onSurfaceTextureAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mListener.onSurfaceTextureDestroyed();
        mSurfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

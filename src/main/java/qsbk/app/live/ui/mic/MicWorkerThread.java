/*
 * Owns one RtcEngine on a dedicated looper thread. run() creates the handler and engine, releases
 * the latch, then loops until exit() quits the looper, after which the engine is destroyed on that
 * same thread. The config, channel, preview and video-source methods record settings in the shared
 * MicEngineConfig on the caller's thread and post the engine call to the looper, so calls execute
 * one at a time in the order made. Callers must start the thread and call waitForReady() first,
 * since mHandler and mRtcEngine are only set inside run().
 */
package qsbk.app.live.ui.mic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.concurrent.CountDownLatch;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;

/**
 * The mic connection's RTC engine on its own thread: the engine is made when the thread is ready,
 * and channel, preview and video-source calls run on the thread in the order given.
 */
public class MicWorkerThread extends Thread {

    /** The app's RTC app id is not part of its code. */
    private static final String APP_ID = "";

    private final Context mContext;
    private final CountDownLatch mReady = new CountDownLatch(1);
    private final MicEngineConfig mConfig = new MicEngineConfig();
    private final MicEngineEventHandler mEventHandler = new MicEngineEventHandler();
    private Handler mHandler;
    private RtcEngine mRtcEngine;

    public MicWorkerThread(Context context) {
        super("MicWorkerThread");
        mContext = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new Handler(Looper.myLooper());
        mRtcEngine = RtcEngine.create(mContext, APP_ID, mEventHandler);
        // Counted down only after both the handler and the engine exist, so a return from
        // waitForReady means posts will reach the loop.
        mReady.countDown();
        Looper.loop();
        RtcEngine.destroy();
    }

    public void waitForReady() {
        try {
            mReady.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns with no guarantee that the
            // engine is ready.
            Thread.currentThread().interrupt();
        }
    }

    public void exit() {
        // The quit is queued behind earlier posts, so pending engine calls run before the loop
        // ends and RtcEngine.destroy runs.
        mHandler.post(() -> Looper.myLooper().quit());
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public MicEngineConfig getEngineConfig() {
        return mConfig;
    }

    public MicEngineEventHandler eventHandler() {
        return mEventHandler;
    }

    public void configEngine(int clientRole, int videoProfile) {
        mConfig.mClientRole = clientRole;
        mConfig.mVideoProfile = videoProfile;
        mHandler.post(() -> {
            mRtcEngine.setClientRole(clientRole);
            mRtcEngine.setVideoProfile(videoProfile, true);
        });
    }

    public void joinChannel(String channel, int uid) {
        mConfig.mChannel = channel;
        mConfig.mUid = uid;
        mHandler.post(() -> mRtcEngine.joinChannel(null, channel, "", uid));
    }

    public void leaveChannel(String channel) {
        mConfig.mChannel = null;
        mHandler.post(() -> mRtcEngine.leaveChannel());
    }

    public void preview(boolean start, SurfaceView view, int uid) {
        mHandler.post(() -> {
            if (start) {
                mRtcEngine.setupLocalVideo(new VideoCanvas(view, 1, uid));
                mRtcEngine.startPreview();
            } else {
                mRtcEngine.stopPreview();
            }
        });
    }

    public void setVideoSource(IVideoSource source) {
        mHandler.post(() -> mRtcEngine.setVideoSource(source));
    }
}

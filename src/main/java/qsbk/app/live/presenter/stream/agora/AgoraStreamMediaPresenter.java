/*
 * Runs a live broadcast's camera and its two outgoing paths. Frames rendered by CameraRender go to
 * a MediaPublisher push once it connects, and during a mic connection they also go to an Agora
 * RtcEngine through a custom texture video source. The engine lives on a MicWorkerThread created
 * by initMicConnect and torn down by closeMicConnect; the rtcEngine/config/event accessors return
 * null whenever no worker exists. Push errors stop the publisher and restart it after a growing
 * delay capped at five seconds. Engine callbacks are posted to the UI and, for the anchor, rebuild
 * the CDN transcoding layout. init must run before any camera call, and initMicConnect before
 * openMicConnect.
 */
package qsbk.app.live.presenter.stream.agora;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.SurfaceView;
import android.view.TextureView;

import androidx.fragment.app.FragmentActivity;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;

import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NativeLogPath;
import qsbk.app.core.utils.Themis;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.presenter.stream.OnStreamMediaCameraListener;
import qsbk.app.live.presenter.stream.OnStreamMediaConnectListener;
import qsbk.app.live.presenter.stream.OnStreamMediaListener;
import qsbk.app.live.presenter.stream.OnStreamMediaMicListener;
import qsbk.app.live.presenter.stream.OnStreamMediaPushListener;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.mic.MicAGEventHandler;
import qsbk.app.live.ui.mic.MicEngineConfig;
import qsbk.app.live.ui.mic.MicEngineEventHandler;
import qsbk.app.live.ui.mic.MicWorkerThread;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.ui.ovo.OneVsOneAnchorActivity;
import qsbk.app.ye.videotools.camera.CameraHelper;
import qsbk.app.ye.videotools.camera.CameraLoader;
import qsbk.app.ye.videotools.camera.CameraRender;
import qsbk.app.ye.videotools.faceu.RendererListener;
import qsbk.app.ye.videotools.live.MediaPublisher;

public class AgoraStreamMediaPresenter extends StreamMediaPresenter implements CameraRender.SurfaceListener,
        MicAGEventHandler, RendererListener, OnStreamMediaMicListener, OnStreamMediaPushListener, OnStreamMediaCameraListener {
    protected CameraLoader mCamera;
    private MicWorkerThread mWorkerThread;
    protected OnStreamMediaConnectListener mConnectListener;

    protected CameraHelper mCameraHelper;
    /**
     * Id compared against CameraLoader.getCameraFacing in updateRendererFlipFlag; it falls back to
     * 0 when CameraHelper reports no front camera (-1).
     */
    private int mFrontCameraId = 0;
    protected CameraRender mRenderer;
    /**
     * Defaults used until setBitrateConfig replaces them from remote config; the same size is
     * given to the renderer and the publisher so both agree on output dimensions.
     */
    protected int mVideoOutputWidth = 320;
    protected int mVideoOutputHeight = 568;

    /**
     * Engine uids, first parsed from strings in openMicConnect and then overwritten with the uids
     * the engine reports in onJoinChannelSuccess, onUserJoined and onFirstRemoteVideoDecoded;
     * cdnLayout places users by these values.
     */
    private int mMicAnchorId;
    private int mMicUserId;
    private long mBeginLoadTime;

    private MediaPublisher mPublisher;
    private final Object PUBLISH_LOCK = new Object();
    /**
     * When true, push info code 2 clears it and restarts the push, so setBitrateConfig then picks
     * the non-HQ config key.
     */
    private boolean mHQ = false;

    private String mStreamUrl, mStreamId;
    /**
     * Set when the publisher connects and cleared on each retry; deInit uses it to report a stream
     * that never connected.
     */
    private boolean mHasConnected;

    /**
     * The consumer is handed over in the video source's onInitialize, and the ready flag follows
     * onStart/onStop/onDispose; onDrawFrame forwards frames only while both are set.
     */
    private IVideoFrameConsumer mIVideoFrameConsumer;
    private boolean mVideoFrameConsumerReady;
    /**
     * Identity 4x4 matrix sent with every texture frame, so the engine applies no extra transform
     * to the texture coordinates.
     */
    private float[] transformMatrix = new float[] {
        1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        0, 0, 0, 1};
    /**
     * Created once per mic session on the first decoded remote frame, then reused; closeMicConnect
     * drops it so the next session makes a new view.
     */
    private SurfaceView mRemoteVideoView;

    public AgoraStreamMediaPresenter(FragmentActivity hostActivity) {
        super(hostActivity);
    }

    @Override
    public void init(TextureView textureView, OnStreamMediaListener connectListener) {
        // The cast throws ClassCastException if the caller passes a listener that does not
        // implement OnStreamMediaConnectListener.
        mConnectListener = (OnStreamMediaConnectListener) connectListener;
        mRenderer = new CameraRender(this, NativeLogPath.getNativeLogPath());
        textureView.setSurfaceTextureListener(mRenderer);
        mRenderer.setTextureView(textureView, true, mVideoOutputWidth, mVideoOutputHeight);
        // Registers this presenter as the renderer's frame listener, which is how onDrawFrame is
        // reached for each rendered texture.
        mRenderer.bindFuRender(this);
        mCameraHelper = new CameraHelper(mActivity);
        mFrontCameraId = mCameraHelper.hasFrontCamera();
        if (mFrontCameraId == -1) {
            mFrontCameraId = 0;
        }
        // The loader receives the main looper and the renderer, so camera frames feed the same
        // CameraRender that drives both outputs.
        mCamera = new CameraLoader(mFrontCameraId, mCameraHelper, mRenderer, mActivity.getMainLooper());
        mCamera.setLiveFlag();
    }

    @Override
    public boolean isCameraEnabled() {
        return mCamera != null && mCamera.isCameraEnable();
    }

    @Override
    public void switchCamera() {
        LogUtils.d("StreamMediaPresenter", "switchCamera");
        if (mCamera != null) {
            mCamera.switchCamera();
            updateRendererFlipFlag(isMicConnecting());
        }
    }

    @Override
    public void onResume() {
        LogUtils.d("StreamMediaPresenter", "onResume");
        // A positive error code means an earlier setup failed, so resuming retries it; a second
        // failure is only printed.
        if (mCamera != null && mCamera.getCameraError() > 0) {
            try {
                mCamera.setUpCamera();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Only during a mic connection does the renderer get a flip setting: true when the current
     * facing differs from the front-camera id. Otherwise both flags are false. It is rerun after a
     * camera switch, on camera ready and on disconnect.
     */
    public void updateRendererFlipFlag(boolean micConnecting) {
        if (mCamera != null && mRenderer != null) {
            if (micConnecting) {
                mRenderer.setFlipFlag(mCamera.getCameraFacing() != mFrontCameraId, true);
            } else {
                mRenderer.setFlipFlag(false, false);
            }
        }
    }

    @Override
    public void onCameraStatusChanged() {
        LogUtils.d("StreamMediaPresenter", "onCameraStatusChanged camera open " + mLocalCameraOpen + ", enabled " + isCameraEnabled());
        // Reconciles the wanted state mLocalCameraOpen with the actual camera state; when the two
        // already agree nothing happens.
        if (mLocalCameraOpen && !isCameraEnabled()) {
            openCamera();
        } else if (!mLocalCameraOpen && isCameraEnabled()) {
            closeCamera();
        }
    }

    @Override
    public void onCameraParamsChanged() {
        LogUtils.d("StreamMediaPresenter", "onCameraStatusChanged camera open " + mLocalCameraOpen + ", audio open " + mLocalAudioOpen);
        RtcEngine rtcEngine = rtcEngine();
        if (rtcEngine != null) {
            // Only a non-anchor toggles engine video here, so the anchor's engine video is never
            // disabled by this path; the audio mute applies to the engine and to the publisher
            // alike.
            if (!isAnchor()) {
                rtcEngine.enableLocalVideo(mLocalCameraOpen);
                rtcEngine.muteLocalVideoStream(!mLocalCameraOpen);
            }
            rtcEngine.muteLocalAudioStream(!mLocalAudioOpen);
        }

        if (mPublisher != null) {
            mPublisher.mute(!mLocalAudioOpen);
        }
    }

    @Override
    public void closeCamera() {
        LogUtils.d("StreamMediaPresenter", "closeCamera");
        // Closing reuses the surface-destroyed path, so a camera close also deinitialises the
        // render presenter.
        onSurfaceTextureDestroyed();
    }

    @Override
    public void openCamera() {
        LogUtils.d("StreamMediaPresenter", "openCamera");
        onSurfaceTextureAvailable();
    }

    @Override
    public void onSurfaceTextureAvailable() {
        // The camera starts only when the renderer's surface texture exists and the camera is
        // wanted or the user is the anchor; an anchor's camera opens even with mLocalCameraOpen
        // false.
        boolean texturePrepared = mCamera != null && mRenderer != null && mRenderer.getSurfaceTexture() != null;
        LogUtils.d("StreamMediaPresenter", "onSurfaceTextureAvailable camera open " + mLocalCameraOpen + ", texturePrepared " + texturePrepared);
        if (texturePrepared && (mLocalCameraOpen || isAnchor())) {
            if (mRenderPresenter != null) {
                mRenderPresenter.init();
            }
            try {
                mCamera.setUpCamera();
            } catch (Throwable throwable) {
                LogUtils.e("StreamMediaPresenter", "camera set up error", throwable);
                // The toast is posted rather than shown directly, and a stat carries the stack
                // trace; execution then continues to setVideoSource even after the failure.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.Long(R.string.live_camera_open_error);
                    }
                });
                onEventStat("camera_open_failed", LogUtils.getFormattedStackTrace(throwable), null, null);
            }
            // Has effect only while a worker thread exists, i.e. during a mic connection;
            // otherwise setVideoSource logs and returns.
            setVideoSource();
        }
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        LogUtils.d("StreamMediaPresenter", "onSurfaceTextureDestroyed");
        if (mCamera != null) {
            mCamera.releaseCamera();
        }

        if (mRenderPresenter != null) {
            mRenderPresenter.deInit();
        }
    }

    @Override
    public int onDrawFrame(int texture, int width, int height) {
        // Front camera frames swap width and height and send rotation 0; back camera frames keep
        // the camera's size and send its orientation as rotation. With a 1280x720 front camera,
        // the frame goes out as 720x1280 with rotation 0.
        if (mCamera != null) {
            int outWidth, outHeight, outSwitch, outTexture;
            if (mCamera.mFrontCamera) {
                outWidth = mCamera.getCameraHeight();
                outHeight = mCamera.getCameraWidth();
                outSwitch = 0;
                outTexture = texture;
            } else {
                outWidth = mCamera.getCameraWidth();
                outHeight = mCamera.getCameraHeight();
                outSwitch = mCamera.getCameraOrientation();
                outTexture = texture;
            }
            if (mVideoFrameConsumerReady && mIVideoFrameConsumer != null) {
                mIVideoFrameConsumer.consumeTextureFrame(outTexture, MediaIO.PixelFormat.TEXTURE_2D.intValue(), outWidth, outHeight, outSwitch, System.currentTimeMillis(), transformMatrix);
            }
        }
        // The input texture is always returned unchanged, so this hook only copies frames to the
        // engine and never alters what the renderer draws.
        return texture;
    }

    /**
     * Synchronized with worker() and deInitWorkerThread. It blocks the caller until the new thread
     * reports ready, and it does nothing if a thread already exists.
     */
    public synchronized void initWorkerThread() {
        LogUtils.d("StreamMediaPresenter", "initWorkerThread");

        if (mWorkerThread == null) {
            mWorkerThread = new MicWorkerThread(mActivity.getApplicationContext());
            mWorkerThread.start();
            mWorkerThread.waitForReady();
        }
    }

    /**
     * join blocks until the worker ends; if it is interrupted the error is printed and the field
     * is still cleared.
     */
    public synchronized void deInitWorkerThread() {
        LogUtils.d("StreamMediaPresenter", "deInitWorkerThread");

        if (mWorkerThread != null) {
            mWorkerThread.exit();
            try {
                mWorkerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mWorkerThread = null;
        }
    }

    public synchronized MicWorkerThread worker() {
        return mWorkerThread;
    }

    /**
     * Returns null outside a mic connection, so every caller must check before use.
     */
    public RtcEngine rtcEngine() {
        return (worker() != null) ? worker().getRtcEngine() : null;
    }

    public final MicEngineConfig config() {
        return (worker() != null) ? worker().getEngineConfig() : null;
    }

    public final MicEngineEventHandler event() {
        return (worker() != null) ? worker().eventHandler() : null;
    }

    @Override
    public boolean isMicConnecting() {
        // Mic state is just whether a channel id is held: set in openMicConnect and cleared as the
        // last step of closeMicConnect.
        return mMicChannel != null;
    }

    @Override
    public void initMicConnect() {
        LogUtils.d("StreamMediaPresenter", "initMicConnect");
        initWorkerThread();
        // Registers for engine callbacks before any channel is joined, so join and user events
        // reach this presenter.
        event().addEventHandler(this);
        worker().configEngine(1, 30);
    }

    @Override
    public void openMicConnect(int channelNo, String channelId, String anchorId, String userId) {
        mMicType = channelNo;
        mMicChannel = channelId;
        // parseInt throws NumberFormatException on non-numeric ids; these values are provisional
        // until the engine callbacks replace them.
        mMicAnchorId = Integer.parseInt(anchorId);
        mMicUserId = Integer.parseInt(userId);
        // A pull (viewer) activity sends no camera frames to the engine.
        if (!(mActivity instanceof LivePullActivity)) {
            setVideoSource();
        }
        if (mActivity instanceof OneVsOneActivity) {
            // A one-vs-one activity supplies the push URL here, so onJoinChannelSuccess can add it
            // as the CDN publish target.
            mStreamUrl = ((OneVsOneActivity) mActivity).getLivePushUrl();
        }
        // Dereferences rtcEngine() and worker() without null checks, so initMicConnect must have
        // run first.
        rtcEngine().setDefaultAudioRoutetoSpeakerphone(true);
        worker().joinChannel(mMicChannel, mMicUserId);
        LogUtils.d("StreamMediaPresenter", "openMicConnect channel:" + channelId + " anchorId:" + anchorId + " userId:" + userId);
    }

    @Override
    public void closeMicConnect() {
        LogUtils.d("StreamMediaPresenter", "closeMicConnect");
        updateRendererFlipFlag(false);
        // The CDN URL is removed while the engine still exists. The channel is then left, preview
        // stopped and the handler unregistered before the thread is destroyed. Clearing
        // mMicChannel last is what flips isMicConnecting to false.
        if (isAnchor() && rtcEngine() != null && !TextUtils.isEmpty(mStreamUrl)) {
            rtcEngine().removePublishStreamUrl(mStreamUrl);
        }
        if (worker() != null) {
            worker().leaveChannel(mMicChannel);
            worker().preview(false, null, 0);
            MicEngineEventHandler handler = event();
            if (handler != null) {
                handler.removeEventHandler(this);
            }
            deInitWorkerThread();
        }
        mRemoteVideoView = null;
        mMicChannel = null;
    }

    @Override
    public boolean isPushing() {
        // Push state is just whether a publisher object exists; stopPush nulls it.
        return mPublisher != null;
    }

    @Override
    public void startPush(String streamUrl, String streamId) {
        LogUtils.d("StreamMediaPresenter", "startPush streamUrl " + streamUrl + ", streamId " + streamId);
        mStreamUrl = streamUrl;
        mStreamId = streamId;
        mBeginLoadTime = System.currentTimeMillis();
        // Each call creates a new publisher; the retry runnable calls this again with the saved
        // URL and id.
        mPublisher = MediaPublisher.create(NativeLogPath.getNativeLogPath());
        mPublisher.setOnConnectListener(new MediaPublisher.OnConnectedListener() {
            @Override
            public void onConnected(MediaPublisher publisher) {
                mHasConnected = true;
                // A successful connect resets the backoff counter, so the next failure retries
                // after 1 second again.
                mLiveRetryCountOnError = 0;
                if (mConnectListener != null) {
                    mConnectListener.onConnect();
                }
                try {
                    // Audio goes out muted when local audio is off or the host is a one-vs-one
                    // anchor activity.
                    mPublisher.mute(!mLocalAudioOpen || mActivity instanceof OneVsOneAnchorActivity);
                    mPublisher.start();
                } catch (Throwable throwable) {
                    LogUtils.e("StreamMediaPresenter", "live push publish error", throwable);
                }
                // The renderer sink is attached only after the connection succeeds, so frames
                // reach the publisher only while it is connected.
                mRenderer.setSink(mPublisher);
                long loadTime = System.currentTimeMillis() - mBeginLoadTime;
                LogUtils.d("StreamMediaPresenter", "live push connected success, load time: " + loadTime);
                onEventStat("live_push_connected", mStreamUrl, loadTime, mPublisher != null);
            }
        });
        mPublisher.setOnInfoListener(new MediaPublisher.OnInfoListener() {

            @Override
            public void onInfo(MediaPublisher publisher, int what, int extra) {
                LogUtils.d("StreamMediaPresenter", "live push info " + what + "," + extra);
                // Code 1 shows a quality toast only in loggable builds (extra 0 high, 3 low,
                // anything else common). Code 2 means poor network: in HQ mode it downgrades and
                // restarts the push, otherwise it just warns.
                switch (what) {
                    case 1:
                        if (LogUtils.LOGGABLE) {
                            ToastUtil.Short(getString(R.string.live_push_quality, (extra == 0) ? getString(R.string.live_push_quality_high) : ((extra == 3) ? getString(R.string.live_push_quality_low) : getString(R.string.live_push_quality_common))));
                        }
                        break;
                    case 0:
                        break;
                    case 2:
                        if (mHQ) {
                            mHQ = false;
                            doRetryPush();
                            ToastUtil.Short(R.string.live_network_not_well_switch);
                        } else {
                            ToastUtil.Short(R.string.live_network_not_well);
                        }
                        break;
                    default:
                        break;
                }
                onEventStat("live_push_info", mStreamUrl, what, extra);
            }
        });
        mPublisher.setOnErrorListener(new MediaPublisher.OnErrorListener() {
            @Override
            public void onError(MediaPublisher publisher, int what, int extra) {
                LogUtils.e("StreamMediaPresenter", "live push error " + what + ", " + extra);
                if (mConnectListener != null) {
                    mConnectListener.onError();
                }

                // Codes 0, 2 and 3 retry at the current backoff. Code 1 first resets the counter,
                // so its retry starts at 1 second. Any other code does not retry and only shows a
                // toast with both codes.
                switch (what) {
                    case 0:
                        doRetryPush();
                        break;
                    case 1:
                        mLiveRetryCountOnError = 0;
                        doRetryPush();
                        break;
                    case 2:
                    case 3:
                        doRetryPush();
                        break;
                    default:
                        break;
                }
                // 5 is EIO, 110 is ETIMEDOUT
                if (extra == 5) {
                    mEIOCount++;
                } else if (extra == 110) {
                    mETimeOutCount++;
                }

                if (what >= 0 && what <= 3) {
                    // Warns on every second occurrence starting at the second one, i.e. at counts
                    // 2, 4, 6, and never on the first.
                    if ((mEIOCount > 1 && mEIOCount % 2 == 0) || (mETimeOutCount > 1 && mETimeOutCount % 2 == 0)) {
                        ToastUtil.Short(R.string.live_push_bad_network);
                    }
                } else {
                    ToastUtil.Short(getString(R.string.live_push_error, what, extra));
                }
                onEventStat("live_push_error", mStreamUrl, what, extra);
            }
        });
        // URL and bitrate settings must be applied before prepare. A prepare failure is only
        // logged; the outcome otherwise arrives through the connect, info and error listeners.
        mPublisher.setURL(mStreamUrl);
        setBitrateConfig();
        try {
            mPublisher.prepare(false);
        } catch (Throwable throwable) {
            LogUtils.e("StreamMediaPresenter", "push prepare error", throwable);
        }
        onEventStat("live_push_start", mStreamUrl, mVideoOutputWidth, mVideoOutputHeight);
    }

    /**
     * Devices rated above level 1 use the "new_a"/"new_b" keys, others "la"/"lb", and HQ picks the
     * b variant. Config lookups fall back to the current size, and bitrate levels are applied only
     * when the config gives at least two entries.
     */
    private void setBitrateConfig() {
        String bitrateConfigLevel;
        if (Themis.judgeDeviceLevel(mActivity) > 1) {
            bitrateConfigLevel = mHQ ? "new_b" : "new_a";
            LogUtils.i("StreamMediaPresenter", "use high level mode " + bitrateConfigLevel);
        } else {
            bitrateConfigLevel = mHQ ? "lb" : "la";
            LogUtils.d("StreamMediaPresenter", "use low level mode " + bitrateConfigLevel);
        }
        final String key = bitrateConfigLevel;

        mVideoOutputWidth = ConfigInfoUtil.instance().getBitrateWidth(key, mVideoOutputWidth);
        mVideoOutputHeight = ConfigInfoUtil.instance().getBitrateHeight(key, mVideoOutputHeight);
        mPublisher.setDimension(mVideoOutputWidth, mVideoOutputHeight);

        if (mRenderer != null) {
            mRenderer.resetOutSize(mVideoOutputWidth, mVideoOutputHeight);
        }

        final int[] levels = ConfigInfoUtil.instance().getBitrateLevel(key);
        if (levels != null && levels.length > 1) {
            mPublisher.setBitrateLevels(levels);
        }
    }

    @Override
    public void stopPush(boolean closeLive) {
        LogUtils.d("StreamMediaPresenter", "stopPush closeLive " + closeLive);
        if (mPublisher != null) {
            // The sink is detached before stop so the renderer no longer hands frames to a
            // publisher being stopped.
            mRenderer.setSink(null);
            mPublisher.stop();
            mPublisher = null;
        }
    }

    /**
     * Restarts with the last URL and id, which startPush saved.
     */
    private Runnable mRetryPushRunnable = new Runnable() {
        @Override
        public void run() {
            startPush(mStreamUrl, mStreamId);
        }
    };

    private void doRetryPush() {
        LogUtils.d("StreamMediaPresenter", "live retry push...");
        stopPush(false);
        mHasConnected = false;
        // The publisher is already stopped here, so only the delayed runnable starts a new one.
        doReconnectLive(mRetryPushRunnable);
    }

    private int mLiveRetryCountOnError;
    private static final int LIVE_RETRY_INTERVAL = 5;

    /**
     * The counter c becomes min(2c+1, 5) and is also the delay in seconds: successive failures
     * wait 1, 3, 5, 5… seconds until a connect or an error code 1 resets it.
     */
    protected void doReconnectLive(Runnable r) {
        if (mLiveRetryCountOnError < LIVE_RETRY_INTERVAL) {
            mLiveRetryCountOnError = (int) (mLiveRetryCountOnError * 2 + 1);
        }
        if (mLiveRetryCountOnError > LIVE_RETRY_INTERVAL) {
            mLiveRetryCountOnError = LIVE_RETRY_INTERVAL;
        }
        postDelayed(r, mLiveRetryCountOnError * 1000);
    }

    private int mEIOCount;
    private int mETimeOutCount;

    @Override
    public void onCameraReady() {
        LogUtils.d("StreamMediaPresenter", "onCameraReady");
        // Posted so the engine mute and the flip reset run on the host's handler rather than the
        // camera callback's thread.
        postDelayed(() -> {
            if (rtcEngine() != null) {
                rtcEngine().muteLocalAudioStream(!mLocalAudioOpen);
            }
            updateRendererFlipFlag(false);
        });
    }

    /**
     * Starts at construction time, so the first network toast can appear no sooner than 10 seconds
     * after the presenter is created.
     */
    private long mLastToastNetworkQualityTime = System.currentTimeMillis();
    private int mLocalNetworkQuality = 0;

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        LogUtils.d("StreamMediaPresenter", "onNetworkQuality uid:" + uid + ", txQuality:" + txQuality + ", rxQuality:" + rxQuality);
        // Uid 0 is the local user in these engine callbacks. A stat is sent only when the worse of
        // the two qualities changes from the last value.
        if (uid == 0) {
            int quality = Math.max(txQuality, rxQuality);
            if (mLocalNetworkQuality != quality) {
                onEventStat("onNetworkQuality", mMicChannel, txQuality, rxQuality);
            }
            mLocalNetworkQuality = quality;
        }
        postDelayed(() -> {
            if (mActivity instanceof OneVsOneActivity) {
                ((OneVsOneActivity) mActivity).onUpdateNetworkQuality(uid == 0, txQuality, rxQuality);
            } else {
                // Outside one-vs-one, a toast appears when either quality is 3 or higher and more
                // than 10 seconds have passed; the time is recorded before posting so rapid
                // callbacks cannot stack toasts.
                if (uid == 0 && (txQuality >= 3 || rxQuality >= 3) && (System.currentTimeMillis() - mLastToastNetworkQualityTime > 10 * DateUtils.SECOND_IN_MILLIS)) {
                    mLastToastNetworkQualityTime = System.currentTimeMillis();
                    postDelayed(() -> {
                        ToastUtil.Short(getString(R.string.live_network_not_well) + "(" + txQuality + ", " + rxQuality + ")");
                    });
                }
            }
        });
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        LogUtils.d("StreamMediaPresenter", "onUserMuteVideo. uid:" + uid + " mute:" + muted);

        boolean finalMuted = muted;
        postDelayed(() -> {
            mRemoteCameraOpen = !finalMuted;
            if (mActivity instanceof OneVsOneActivity) {
                ((OneVsOneActivity) mActivity).onUpdateCameraStatusUI();
            }
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        onEventStat("onFirstRemoteVideoDecoded", mMicChannel, uid, elapsed);
        // The engine's uid for the remote user replaces the provisional anchor id used by
        // cdnLayout.
        LogUtils.d("StreamMediaPresenter", "onFirstRemoteVideoDecoded uid:" + mMicAnchorId + " -> " + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);
        mMicAnchorId = uid;

        postDelayed(() -> {
            mRemoteCameraOpen = true;
            if (mActivity instanceof OneVsOneActivity) {
                ((OneVsOneActivity) mActivity).onUpdateCameraStatusUI();
            }
            // The view is made only once per session and routed by host: the one-vs-one mic
            // presenter, the PK presenter in PK mode, or the live mic presenter.
            if (mRemoteVideoView == null) {
                mRemoteVideoView = RtcEngine.CreateRendererView(mActivity);
                mRemoteVideoView.setZOrderMediaOverlay(true);
                if (mActivity instanceof OneVsOneActivity) {
                    OneVsOneActivity oneVsOneActivity = (OneVsOneActivity) mActivity;
                    oneVsOneActivity.hideConnecting();
                    oneVsOneActivity.mMicPresenter.setupRemoteVideo(mRemoteVideoView);
                } else if (mActivity instanceof LiveBaseActivity) {
                    LiveBaseActivity liveBaseActivity = (LiveBaseActivity) mActivity;
                    liveBaseActivity.hideConnecting();
                    if (liveBaseActivity.isInPkMode()) {
                        liveBaseActivity.mPkPresenter.setupRemoteVideo(mRemoteVideoView);
                    } else {
                        liveBaseActivity.mMicPresenter.setupRemoteVideo(uid, mRemoteVideoView);
                    }
                }
            }
            if (rtcEngine() != null) {
                // Binds the remote uid to the view on every first-decode event, then rebuilds the
                // CDN layout to include the remote user.
                rtcEngine().setupRemoteVideo(new VideoCanvas(mRemoteVideoView, 1, uid));
                cdnLayout(true);
            }
            if (mActivity instanceof LiveBaseActivity) {
                ((LiveBaseActivity) mActivity).mMicPresenter.removeSurfaceRunnable();
            }
        });
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        onEventStat("onJoinChannelSuccess", channel, uid, elapsed);
        LogUtils.d("StreamMediaPresenter", "onJoinChannelSuccess channel:" + channel + " uid:" + mMicUserId + " -> " + uid + " elapsed:" + elapsed);
        // The engine's uid replaces the parsed user id before the posted layout code reads it.
        mMicUserId = uid;
        postDelayed(() -> {
            // The anchor publishes a local-only layout first, then adds the push URL with
            // transcoding enabled, so the CDN shows the composite from cdnLayout.
            if (isAnchor()) {
                onEventStat("addPublishStreamUrl", channel, uid, mStreamUrl);
                if (!TextUtils.isEmpty(mStreamUrl) && rtcEngine() != null) {
                    cdnLayout(false);
                    rtcEngine().addPublishStreamUrl(mStreamUrl, true);
                }
            }
        });

        // After 5 seconds the UI leaves its connecting state regardless of whether remote video
        // arrived.
        postDelayed(() -> {
            if (mActivity instanceof OneVsOneActivity) {
                ((OneVsOneActivity) mActivity).mMicPresenter.ensureShowSmallWindow();
            } else if (mActivity instanceof LiveBaseActivity) {
                ((LiveBaseActivity) mActivity).hideConnecting();
            }
        }, 5 * 1000);
    }

    @Override
    public void onStreamPublished(String url, int error) {
        LogUtils.d("StreamMediaPresenter", "onStreamPublished url " + url + ", error " + error);
        onEventStat("onStreamPublished", mMicChannel, error, url);
        // Codes 0 and 19 need no action. 151, 152, 153 and 156 remove the URL before adding it
        // again. All other codes just add it again.
        switch (error) {
            case 0:
            case 19:
                break;

            case 1:
            case 10:
            case 20:
            case 22:
            case 154:
                addPublishStreamUrl(false);
                break;
            case 151:
            case 152:
                addPublishStreamUrl(true);
                break;
            case 153:
            case 156:
                addPublishStreamUrl(true);
                break;
            default:
                addPublishStreamUrl(false);
                break;
        }
    }

    /**
     * Posted to the host handler; if the engine is gone, the resulting exception is caught and
     * logged.
     */
    private void addPublishStreamUrl(boolean remove) {
        postDelayed(() -> {
            LogUtils.d("StreamMediaPresenter", "addPublishStreamUrl " + mStreamUrl + " removeBeforeAdd:" + remove);
            try {
                if (remove) {
                    rtcEngine().removePublishStreamUrl(mStreamUrl);
                }
                rtcEngine().addPublishStreamUrl(mStreamUrl, true);
            } catch (Throwable e) {
                LogUtils.e("StreamMediaPresenter", "addPublishStreamUrl error", e);
            }
        });
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        onEventStat("onUserJoined", mMicChannel, uid, elapsed);
        // The anchor rebuilds the layout with the remote slot as soon as a user joins, before any
        // remote frame is decoded.
        if (isAnchor()) {
            cdnLayout(true);
        }
        if (mActivity instanceof LiveBaseActivity) {
            ((LiveBaseActivity) mActivity).hideConnecting();
        }
        LogUtils.d("StreamMediaPresenter", "onUserJoined uid:" + mMicAnchorId + " -> " + uid + " elapsed:" + elapsed);
        mMicAnchorId = uid;
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        onEventStat("onUserOffline", mMicChannel, uid, reason);
        LogUtils.d("StreamMediaPresenter", "onUserOffline uid:" + uid);
    }

    /**
     * Installs a texture-based source whose lifecycle callbacks hand over the consumer and toggle
     * the ready flag read by onDrawFrame. It replaces the source even when one is already running,
     * after logging that case.
     */
    public void setVideoSource() {
        if (worker() == null) {
            LogUtils.d("StreamMediaPresenter", "MicWorkerThread is null, setVideoSource invoke interrupt");
            return;
        }

        if (mVideoFrameConsumerReady && mIVideoFrameConsumer != null) {
            LogUtils.d("StreamMediaPresenter", "setVideoSource video source is working");
        }

        worker().setVideoSource(new IVideoSource() {
            @Override
            public boolean onInitialize(IVideoFrameConsumer consumer) {
                LogUtils.d("StreamMediaPresenter", "setVideoSource onInitialize");
                mIVideoFrameConsumer = consumer;
                return true;
            }

            @Override
            public boolean onStart() {
                LogUtils.d("StreamMediaPresenter", "setVideoSource onStart");
                mVideoFrameConsumerReady = true;
                return true;
            }

            @Override
            public void onStop() {
                LogUtils.d("StreamMediaPresenter", "setVideoSource onStop");
                mVideoFrameConsumerReady = false;
            }

            @Override
            public void onDispose() {
                LogUtils.d("StreamMediaPresenter", "setVideoSource onDispose");
                mVideoFrameConsumerReady = false;
            }

            @Override
            public int getBufferType() {
                return MediaIO.BufferType.TEXTURE.intValue();
            }
        });
    }

    private void cdnLayout(boolean remote) {
        // One-vs-one (host type or mic type 1000) uses a 900x800 canvas with local and remote side
        // by side: local at x 0, remote at x 450, each 450 wide and 800 high. Otherwise the local
        // user fills 450x800 and the remote sits above it at x 297, y 544, sized 108x192. For mic
        // type 2 the remote alpha is 0.
        boolean oneVsOneMatch = (mActivity instanceof OneVsOneActivity) || (mMicType == 1000);
        LogUtils.d("StreamMediaPresenter", "cdnLayout " + remote + " local user id " + mMicUserId + ", remote user id " + mMicAnchorId);
        int width = (oneVsOneMatch ? 900 : 450);
        int height = 800;
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.width = width;
        transcoding.height = height;
        transcoding.videoBitrate = 1000;
        transcoding.videoFramerate = 15;
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;

        ArrayList<LiveTranscoding.TranscodingUser> transcodingUsers = new ArrayList<>();
        LiveTranscoding.TranscodingUser localUser = new LiveTranscoding.TranscodingUser();

        localUser.uid = mMicUserId;
        localUser.alpha = 1.0f;
        localUser.zOrder = 0;
        localUser.audioChannel = 0;
        localUser.x = 0;
        localUser.y = 0;
        localUser.width = (oneVsOneMatch ? (int) (width * 0.5) : width);
        localUser.height = height;

        transcodingUsers.add(localUser);
        // A remote slot is added only when requested and a positive remote uid is known.
        if (remote && mMicAnchorId > 0) {
            LiveTranscoding.TranscodingUser remoteUser = new LiveTranscoding.TranscodingUser();
            remoteUser.uid = mMicAnchorId;
            remoteUser.alpha = mMicType == 2 ? 0.0f : 1.0f;
            remoteUser.zOrder = oneVsOneMatch ? 1 : 2;
            remoteUser.audioChannel = 0;
            remoteUser.x = oneVsOneMatch ? (int) (width * 0.5) : (int) (width * 0.66);
            remoteUser.y = oneVsOneMatch ? 0 : (int) (height * 0.68);
            remoteUser.width = (oneVsOneMatch ? (int) (width * 0.5) : (int) (width * 0.24));
            remoteUser.height = (oneVsOneMatch ? height : (int) (height * 0.24));
            transcodingUsers.add(remoteUser);
        }
        transcoding.setUsers(transcodingUsers);
        // rtcEngine() is used without a null check, so callers check it or run only during a mic
        // connection.
        rtcEngine().setLiveTranscoding(transcoding);
    }

    @Override
    public void deInit() {
        LogUtils.d("StreamMediaPresenter", "deInit");
        closeCamera();
        stopPush(false);
        // Reports a stream that never connected after at least one EIO or timeout error.
        if (!mHasConnected && (mEIOCount > 0 || mETimeOutCount > 0) && mStreamUrl != null) {
            onEventStat("live_cannot_push", mStreamUrl, mEIOCount, mETimeOutCount);
        }
    }

    @Override
    protected void onEventStat(String event, Object arg1, Object arg2, Object arg3) {
        // Prefixes every event name so these stats are told apart from other presenters'.
        super.onEventStat("agora_" + event, arg1, arg2, arg3);
    }
}

/*
 * Wraps the shared TRTC SDK instance for live streaming. init gets the singleton, attaches the
 * listener and fixes render, encoder orientation and network settings; every later call then goes
 * through mTRTCCloud. Subclasses run the session by calling enterRoom, switchRole, the preview and
 * remote-view methods and CDN publishing, while camera facing and on/off state live in
 * mIsFrontCamera and mLocalCameraEnabled. Local frames pass through a processor built around the
 * bound render presenter the first time preview starts. deInit either only drops the SDK
 * reference, when another media page is still open, or tears down camera, audio, room, listener
 * and processor.
 */
package qsbk.app.live.presenter.stream.trtc;

import android.app.Activity;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;
import qsbk.app.live.presenter.stream.OnStreamMediaCameraListener;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.ui.StreamMediaActivity;
import qsbk.app.live.ui.config.VideoEncoderParamConfig;
import qsbk.app.live.ui.helper.LiveHelper;

public abstract class TRTCStreamMediaPresenter extends StreamMediaPresenter implements OnStreamMediaCameraListener {
    /**
     * Null before init and after deInit. isInited and the null-guarded stop methods test it, but
     * most other calls use it unguarded, so init must run first.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Built fresh by initTRTCParams on each enterRoom and cleared by exitRoom, so null means no
     * room has been entered since the last exit.
     */
    protected TRTCCloudDef.TRTCParams mTRTCParams;
    /**
     * Facing sent to the SDK by startLocalPreview and flipped by switchCamera, so it matches the
     * real camera only if switching goes through this class.
     */
    protected boolean mIsFrontCamera = true;
    /**
     * Reported by isCameraEnabled. init overwrites it from the inherited mLocalCameraOpen, and
     * openCamera and closeCamera set it after that.
     */
    protected boolean mLocalCameraEnabled = true;

    protected String mRoomId;
    protected String mStreamId;
    protected TXCloudVideoView mRemoteVideoView;
    protected TXCloudVideoView mLocalPreviewView;
    protected TextureView mOriginalRemoteVideoView;
    protected TextureView mOriginalLocalPreviewView;

    /**
     * Created on the first startLocalPreview that has a view and released in deInit, so the SDK's
     * process listener is registered once per presenter.
     */
    private TRTCLocalVideoFrameProcessor mTRTCLocalVideoFrameProcessor = null;

    public TRTCStreamMediaPresenter(FragmentActivity activity) {
        super(activity);
    }

    public void init(TextureView localTextureView, TRTCCloudImplListener listener) {
        LogUtils.d("StreamMediaPresenter", "init");
        TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
        renderParams.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        renderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        renderParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
        TRTCCloudDef.TRTCNetworkQosParam param = new TRTCCloudDef.TRTCNetworkQosParam();
        param.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        param.controlMode = TRTCCloudDef.VIDEO_QOS_CONTROL_SERVER;

        // sharedInstance hands back the same SDK object to every presenter, so the listener set
        // here replaces any earlier one.
        mTRTCCloud = TRTCCloud.sharedInstance(mActivity);
        mTRTCCloud.setListener(listener);
        mTRTCCloud.setLocalRenderParams(renderParams);
        mTRTCCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        // Encoder rotation stays at 0 and the gravity sensor is off, so the pushed picture does
        // not turn with the device.
        mTRTCCloud.setVideoEncoderMirror(true);
        mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        mTRTCCloud.setNetworkQosParam(param);

        // Copies the inherited camera-open flag so isCameraEnabled reflects the choice made before
        // init.
        mLocalCameraEnabled = mLocalCameraOpen;
    }

    protected boolean isInited() {
        return mTRTCCloud != null;
    }

    @Override
    public void bindRenderPresenter(ByteDanceRenderPresenter renderPresenter) {
        super.bindRenderPresenter(renderPresenter);
        // If the render presenter reports an init error, the SDK's built-in beauty filter is
        // applied instead through setBeautyParams.
        renderPresenter.setOnInitErrorListener(this::setBeautyParams);
    }

    protected TXCloudVideoView generateTXCloudVideoView() {
        return new TXCloudVideoView(mActivity);
    }

    /**
     * The new SDK view copies the TextureView's layout params and id, so layout rules that refer
     * to that id still apply to it.
     */
    protected TXCloudVideoView generateTXCloudVideoView(TextureView textureView) {
        TXCloudVideoView cloudVideoView = generateTXCloudVideoView();
        cloudVideoView.setLayoutParams(textureView.getLayoutParams());
        cloudVideoView.setId(textureView.getId());
        return cloudVideoView;
    }

    /**
     * Puts targetView at originalView's child index, carrying over layout params and id. It does
     * nothing when targetView is null, already has a parent, or originalView is detached, so
     * calling it again after a swap changes nothing.
     */
    protected void exchangeVideoView(View originalView, View targetView) {
        if (targetView != null && targetView.getParent() == null) {
            ViewGroup parent = (ViewGroup) originalView.getParent();
            if (parent == null) return;
            int index = parent.indexOfChild(originalView);
            parent.removeView(originalView);
            targetView.setLayoutParams(originalView.getLayoutParams());
            targetView.setId(originalView.getId());
            parent.addView(targetView, index);
        }
    }

    @Override
    public boolean isCameraEnabled() {
        return mLocalCameraEnabled;
    }

    @Override
    public void switchCamera() {
        LogUtils.d("StreamMediaPresenter", "switchCamera");
        // The flag flips first because the SDK call takes the wanted facing. From the default
        // front camera, one call selects the rear.
        mIsFrontCamera = !mIsFrontCamera;
        mTRTCCloud.getDeviceManager().switchCamera(mIsFrontCamera);
    }

    protected void muteLocalVideo(boolean mute) {
        LogUtils.d("StreamMediaPresenter", "muteLocalVideo mute " + mute);
        mTRTCCloud.muteLocalVideo(mute);
    }

    public void muteLocalAudio(boolean mute) {
        LogUtils.d("StreamMediaPresenter", "muteLocalAudio mute " + mute);
        mTRTCCloud.muteLocalAudio(mute);
    }

    @Override
    public void closeCamera() {
        LogUtils.d("StreamMediaPresenter", "closeCamera");
        // The flag is cleared even before init, because stopLocalPreview itself checks for a null
        // SDK.
        mLocalCameraEnabled = false;
        stopLocalPreview();
    }

    @Override
    public void openCamera() {
        LogUtils.d("StreamMediaPresenter", "openCamera");
        mLocalCameraEnabled = true;
        startLocalPreview();
    }

    protected void startLocalPreview() {
        LogUtils.d("StreamMediaPresenter", "startLocalPreview " + mLocalPreviewView);
        // With no preview view nothing starts, although openCamera has already set
        // mLocalCameraEnabled to true.
        if (mLocalPreviewView != null) {
            if (mTRTCLocalVideoFrameProcessor == null) {
                mTRTCLocalVideoFrameProcessor = new TRTCLocalVideoFrameProcessor(mRenderPresenter);
                // The processor is registered before preview starts, so even the first captured
                // frames go as 2D textures through the render presenter.
                mTRTCCloud.setLocalVideoProcessListener(TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D, TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE, mTRTCLocalVideoFrameProcessor);
            }
            mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
        }
    }

    protected void stopLocalPreview() {
        LogUtils.d("StreamMediaPresenter", "stopLocalPreview");
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalPreview();
        }
    }

    protected void startLocalAudio() {
        LogUtils.d("StreamMediaPresenter", "startLocalAudio");
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
    }

    protected void stopLocalAudio() {
        LogUtils.d("StreamMediaPresenter", "stopLocalAudio");
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
        }
    }

    protected void startRemoteView(String userId, TXCloudVideoView videoView) {
        LogUtils.d("StreamMediaPresenter", "startRemoteView userId " + userId);
        if (mTRTCCloud != null) {
            mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, videoView);
        }
    }

    protected void stopRemoteView(String userId) {
        LogUtils.d("StreamMediaPresenter", "stopRemoteView userId " + userId);
        if (mTRTCCloud != null) {
            mTRTCCloud.stopRemoteView(userId);
        }
    }

    /**
     * true makes this user an anchor and starts the microphone. false drops to audience and stops
     * it.
     */
    protected void switchRole(boolean isPlayer) {
        LogUtils.d("StreamMediaPresenter", "switchRole anchor " + isPlayer);
        mTRTCCloud.switchRole(isPlayer ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience);
        if (isPlayer) {
            startLocalAudio();
        } else {
            stopLocalAudio();
        }
    }

    protected void stopPublishCDNStream() {
        LogUtils.d("StreamMediaPresenter", "stopPublishCDNStream");
        if (mTRTCCloud != null) {
            mTRTCCloud.stopPublishing();
        }
    }

    /**
     * Moves to another room with a fresh user signature. Unlike enterRoom, it changes neither
     * mRoomId nor mTRTCParams.
     */
    protected void switchRoom(String roomId) {
        TRTCCloudDef.TRTCSwitchRoomConfig switchRoomConfig = new TRTCCloudDef.TRTCSwitchRoomConfig();
        switchRoomConfig.strRoomId = roomId;
        switchRoomConfig.userSig = UserInfoProviderHelper.getUserSig();
        mTRTCCloud.switchRoom(switchRoomConfig);
        LogUtils.d("StreamMediaPresenter", "switchRoom roomId " + switchRoomConfig.strRoomId);
    }

    /**
     * The room id is stored before initTRTCParams, which copies mRoomId into the params. In the
     * reverse order the SDK would get the previous room id.
     */
    protected void enterRoom(String roomId) {
        mRoomId = roomId;
        initTRTCParams();
        LogUtils.d("StreamMediaPresenter", "enterRoom userId " + mTRTCParams.userId + ", roomId " + mTRTCParams.strRoomId);
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    protected void initTRTCParams() {
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        mTRTCParams.sdkAppId = 0; // TRTC SDK app id
        mTRTCParams.userId = UserInfoProviderHelper.getRemixUid();
        mTRTCParams.strRoomId = mRoomId;
        mTRTCParams.userSig = UserInfoProviderHelper.getUserSig();
    }

    protected void startPublishCDNStream(String cdnStreamId) {
        LogUtils.d("StreamMediaPresenter", "startPublishCDNStream stream id " + cdnStreamId);
        // A null or empty stream id skips publishing and only records a statistics event.
        if (!TextUtils.isEmpty(cdnStreamId)) {
            mTRTCCloud.startPublishing(cdnStreamId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        } else {
            QbStatService.onEvent("ovo_trtc_start_publish_error");
        }
    }

    protected void connectOtherRoom(String otherRoomId, String otherUserId) {
        LogUtils.d("StreamMediaPresenter", "connectOtherRoom room id " + otherRoomId + ", anchor id " + otherUserId);
        // The SDK takes a JSON string naming the other room and its anchor. For example, room 123
        // and user 456 give {"strRoomId":"123","userId":"456"}.
        String params = String.format("{\"strRoomId\":\"%s\",\"userId\":\"%s\"}", otherRoomId, otherUserId);
        mTRTCCloud.ConnectOtherRoom(params);
    }

    protected void disconnectOtherRoom() {
        mTRTCCloud.DisconnectOtherRoom();
    }

    public void setVideoEncoderParam(TRTCCloudConstants.VideoEncMode encMode) {
        // The live_push_hq preference picks the high-end or low-end parameter set and defaults to
        // high-end when unset.
        boolean isHighDevice = PreferenceUtils.instance().getBoolean("live_push_hq", true);
        // The array is read by position: resolution at 0, target bitrate at 1 and minimum bitrate
        // at 2.
        int[] videoEncoderParam = VideoEncoderParamConfig.getVideoEncoderParam(isHighDevice, encMode);
        final int resolution = videoEncoderParam[0];
        final int bitrate = videoEncoderParam[1];
        final int minBitrate = videoEncoderParam[2];

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = resolution;
        // Frame rate stays at 15 fps for every encoding mode, and resolution mode is always
        // portrait.
        encParam.videoFps = 15;
        encParam.videoBitrate = bitrate;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        encParam.minVideoBitrate = minBitrate;
        mTRTCCloud.setVideoEncoderParam(encParam);
        LogUtils.d("StreamMediaPresenter", "setVideoEncoderParam mode " + encMode + ", resolution " + resolution + ", bitrate " + bitrate);
    }

    /**
     * Applies the SDK's smooth beauty style at level 5 with whiteness 1 and ruddiness 0. It does
     * nothing before init or when the SDK returns no beauty manager.
     */
    protected void setBeautyParams() {
        LogUtils.d("StreamMediaPresenter", "setBeautyParams");
        if (mTRTCCloud != null) {
            TXBeautyManager manager = mTRTCCloud.getBeautyManager();
            if (manager != null) {
                manager.setBeautyStyle(TXBeautyManager.TXBeautyStyleSmooth);
                manager.setBeautyLevel(5.0f);
                manager.setWhitenessLevel(1.f);
                manager.setRuddyLevel(0.f);
            }
        }
    }

    protected void exitRoom() {
        // ignored=true in the log means no enterRoom has run since the last exit. The exit is
        // still sent to the SDK whenever it exists.
        LogUtils.d("StreamMediaPresenter", "exitRoom ignored=" + (mTRTCParams == null));
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom(); //退出房间
        }
        mTRTCParams = null;
    }

    /**
     * This method and those below use mTRTCCloud unguarded, so they must only run between init and
     * deInit.
     */
    public void enableAudioVolumeEvaluation(int interval) {
        mTRTCCloud.enableAudioVolumeEvaluation(interval);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mTRTCCloud.muteRemoteAudio(userId, mute);
    }

    @Override
    public void deInit() {
        // A StreamMediaActivity on top, or any live page still running, means another screen is
        // using the shared SDK instance.
        Activity topActivity = AppUtils.getInstance().getAttachedActivity();
        boolean mediaActivityOpened = topActivity instanceof StreamMediaActivity || LiveHelper.hasLivingActivity();
        LogUtils.d("StreamMediaPresenter", "deInit recycle=" + !mediaActivityOpened);
        // another media page still uses the shared SDK instance, so only drop the reference
        if (mediaActivityOpened) {
            mTRTCCloud = null;
            return;
        }

        // Teardown stops preview, which also clears mLocalCameraEnabled, then the microphone, then
        // leaves the room and detaches the listener. Last, the frame processor is released and
        // nulled, so a later startLocalPreview would build a new one.
        if (mTRTCCloud != null) {
            closeCamera();
            stopLocalAudio();
            exitRoom();
            mTRTCCloud.setListener(null);
            if (mTRTCLocalVideoFrameProcessor != null) {
                mTRTCLocalVideoFrameProcessor.release();
                mTRTCLocalVideoFrameProcessor = null;
            }
            mTRTCCloud = null;
        }
    }

    /**
     * The volume goes straight to the SDK as the playout level for remote audio.
     */
    protected void setVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
    }

    protected void muteAllRemoteAudio(boolean mute) {
        mTRTCCloud.muteAllRemoteAudio(mute);
    }
}

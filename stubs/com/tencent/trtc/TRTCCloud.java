/*
 * Answers each call at once on the main thread with fixed results, and drops an answer if no
 * listener is set when it runs; the TRTC SDK answers only after its servers and devices respond.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Tencent's TRTC SDK (not served), a network and device engine, so not rebuilt: one
 * shared instance that takes the calls and answers through its listener on the main thread, in
 * the SDK's order: entering, switching or leaving a room, role switches, CDN publishing, the
 * camera and microphone becoming ready, cross-room links. Entering a room needs a user id and a
 * room id (else error -3316); publishing needs the room entered (else error -1).
 */
public class TRTCCloud {

    private static TRTCCloud sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private final TXDeviceManager mDeviceManager = new TXDeviceManager();
    private TRTCCloudListener mListener;
    private TRTCCloudDef.TRTCParams mRoom;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    private void answer(Runnable callback) {
        mHandler.post(() -> {
            if (mListener != null) {
                callback.run();
            }
        });
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (params.userId == null || params.userId.isEmpty() || params.strRoomId == null || params.strRoomId.isEmpty()) {
            answer(() -> mListener.onError(-3316, "invalid room", null));
            return;
        }
        mRoom = params;
        // The SDK passes the time taken to enter, in milliseconds; this stub always passes 1.
        answer(() -> mListener.onEnterRoom(1));
    }

    public void switchRoom(TRTCCloudDef.TRTCSwitchRoomConfig config) {
        if (mRoom == null) {
            answer(() -> mListener.onSwitchRoom(-1, "not in a room"));
            return;
        }
        mRoom.strRoomId = config.strRoomId;
        answer(() -> mListener.onSwitchRoom(0, ""));
    }

    public void exitRoom() {
        mRoom = null;
        answer(() -> mListener.onExitRoom(0));
    }

    public void switchRole(int role) {
        answer(() -> mListener.onSwitchRole(0, ""));
    }

    public void startPublishing(String streamId, int streamType) {
        if (mRoom == null) {
            answer(() -> mListener.onStartPublishing(-1, "not in a room"));
            return;
        }
        answer(() -> mListener.onStartPublishing(0, ""));
    }

    public void stopPublishing() {
        answer(() -> mListener.onStopPublishing(0, ""));
    }

    public void ConnectOtherRoom(String params) {
        try {
            String userId = new JSONObject(params).getString("userId");
            answer(() -> mListener.onConnectOtherRoom(userId, 0, ""));
        } catch (JSONException e) {
            answer(() -> mListener.onConnectOtherRoom("", -1, "invalid params"));
        }
    }

    public void DisconnectOtherRoom() {
        answer(() -> mListener.onDisConnectOtherRoom(0, ""));
    }

    /**
     * Reports the camera ready without opening a camera or drawing into the view.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        answer(() -> mListener.onCameraDidReady());
    }

    public void stopLocalPreview() {
    }

    public void startLocalAudio(int quality) {
        answer(() -> mListener.onMicDidReady());
    }

    public void stopLocalAudio() {
    }

    /**
     * No frame ever reaches this listener here, while the SDK calls it for each local camera frame
     * before encoding.
     */
    public void setLocalVideoProcessListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoFrameListener listener) {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void muteLocalVideo(boolean mute) {
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void setAudioPlayoutVolume(int volume) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setVideoEncoderRotation(int rotation) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setGSensorMode(int mode) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public TXDeviceManager getDeviceManager() {
        return mDeviceManager;
    }
}

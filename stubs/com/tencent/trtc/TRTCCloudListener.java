/*
 * Each callback is an empty default, so the app overrides only the ones it needs.
 */
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Tencent's TRTC SDK (not served): the SDK's callbacks, and the hook that processes
 * each local camera frame before it is encoded.
 */
public abstract class TRTCCloudListener {

    /**
     * The SDK's interface passes source and destination frame objects and adds GL context
     * callbacks; here a texture id goes in and one comes out.
     */
    public interface TRTCVideoFrameListener {
        /** A local camera frame's texture; returns the texture to encode. */
        int onProcessVideoFrame(int texture, int width, int height);
    }

    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onSwitchRole(int errCode, String errMsg) {
    }

    public void onSwitchRoom(int errCode, String errMsg) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
    }

    public void onConnectionLost() {
    }

    public void onTryToReconnect() {
    }

    public void onConnectionRecovery() {
    }

    public void onStartPublishing(int errCode, String errMsg) {
    }

    public void onStopPublishing(int errCode, String errMsg) {
    }

    public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
    }

    public void onCameraDidReady() {
    }

    public void onMicDidReady() {
    }

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
    }

    public void onDisConnectOtherRoom(int errCode, String errMsg) {
    }

    public void onAudioRouteChanged(int newRoute, int oldRoute) {
    }

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    }
}

/*
 * Logs TRTC SDK callbacks and reports most of them as statistics events, serving as the base
 * listener for the TRTC presenters. Every callback writes a log line under the tag
 * "StreamMediaPresenter", and most also send a "trtc_"-prefixed event to QbStatService. The
 * presenter's anonymous subclass overrides these callbacks and calls super first, so this logging
 * and reporting keeps running. The only state is the last local uplink quality, which keeps
 * network-quality events down to changes.
 */
package qsbk.app.live.presenter.stream.trtc;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;

import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.utils.LogUtils;

public class TRTCCloudImplListener extends TRTCCloudListener {

    /**
     * Starts at 0, so a first callback whose quality is also 0 sends no event. Qualities 0, 2, 2,
     * 5 arriving in turn send events only for 2 and 5.
     */
    private long mLocalNetworkQuality = 0;//上次记录的自己上行网络质量

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        QbStatService.onEvent("trtc_onRemoteUserEnterRoom", userId);
        LogUtils.d("StreamMediaPresenter", "onRemoteUserEnterRoom userId " + userId);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        QbStatService.onEvent("trtc_onRemoteUserLeaveRoom", userId, reason);
        LogUtils.d("StreamMediaPresenter", "onRemoteUserLeaveRoom userId " + userId + " reason " + reason);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        QbStatService.onEvent("trtc_onUserVideoAvailable", userId,available);
        LogUtils.d("StreamMediaPresenter", "onUserVideoAvailable userId " + userId + " available " + available);
    }

    /**
     * Errors are logged at error level and warnings at warn level, so the two can be told apart in
     * the log. The Bundle goes to the stat event as it is.
     */
    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        QbStatService.onEvent("trtc_onError", errCode, errMsg, extraInfo);
        LogUtils.e("StreamMediaPresenter", "onError errCode " + errCode + ", errMsg " + errMsg + ", extraInfo " + extraInfo);
    }

    @Override
    public void onWarning(int errCode, String errMsg, Bundle extraInfo) {
        QbStatService.onEvent("trtc_onWarning", errCode, errMsg, extraInfo);
        LogUtils.w("StreamMediaPresenter", "onWarning errCode " + errCode + ", errMsg " + errMsg + ", extraInfo " + extraInfo);
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        // The stream type is sent as a string and the size as "WxH"; for example, width 640 and
        // height 360 become "640x360".
        QbStatService.onEvent("trtc_onFirstVideoFrame", userId, String.valueOf(streamType), String.format("%sx%s", width, height));
        LogUtils.w("StreamMediaPresenter", "onFirstVideoFrame userId " + userId + ", streamType " + streamType + ", width " + width + ", height " + height);
    }

    @Override
    public void onConnectionLost() {
        QbStatService.onEvent("trtc_onConnectionLost");
        LogUtils.d("StreamMediaPresenter", "onConnectionLost");
    }

    @Override
    public void onTryToReconnect() {
        QbStatService.onEvent("trtc_onTryToReconnect");
        LogUtils.d("StreamMediaPresenter", "onTryToReconnect");
    }

    @Override
    public void onConnectionRecovery() {
        QbStatService.onEvent("trtc_onConnectionRecovery");
        LogUtils.d("StreamMediaPresenter", "onConnectionRecovery");
    }

    @Override
    public void onStartPublishing(int errCode, String errMsg) {
        LogUtils.d("StreamMediaPresenter", "onStartPublishing errCode " + errCode + ", errMsg " + errMsg);
        QbStatService.onEvent("trtc_onStartPublishing", errCode, errMsg);
    }

    @Override
    public void onStopPublishing(int errCode, String errMsg) {
        LogUtils.d("StreamMediaPresenter", "onStopPublishing errCode " + errCode + ", errMsg " + errMsg);
        QbStatService.onEvent("trtc_onStopPublishing", errCode, errMsg);
    }

    /**
     * Room switches, role switches, speed tests, device-ready events, cross-room connects and
     * audio-route changes are only logged and send no stat event.
     */
    @Override
    public void onSwitchRoom(int errCode, String errMsg) {
        LogUtils.d("StreamMediaPresenter", "onSwitchRoom errCode " + errCode + ", errMsg " + errMsg);
    }

    @Override
    public void onSwitchRole(int errCode, String errMsg) {
        LogUtils.d("StreamMediaPresenter", "onSwitchRole errCode " + errCode + ", errMsg " + errMsg);
    }

    @Override
    public void onEnterRoom(long result) {
        LogUtils.d("StreamMediaPresenter", "onEnterRoom result " + result);
        QbStatService.onEvent("trtc_onEnterRoom", result);
    }

    @Override
    public void onExitRoom(int reason) {
        LogUtils.d("StreamMediaPresenter", "onExitRoom reason " + reason);
        QbStatService.onEvent("trtc_onExitRoom", reason);
    }

    @Override
    public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
        LogUtils.d("StreamMediaPresenter", "onSpeedTest currentResult " + currentResult + ", finishedCount " + finishedCount + ", totalCount " + totalCount);
    }

    @Override
    public void onCameraDidReady() {
        LogUtils.d("StreamMediaPresenter", "onCameraDidReady");
    }

    @Override
    public void onMicDidReady() {
        LogUtils.d("StreamMediaPresenter", "onMicDidReady");
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQualitys) {
        //trtcQuality 为自己的网络质量，remoteQualitys 为远端成员的网络质量
        LogUtils.d("StreamMediaPresenter", "onNetworkQuality userId " + trtcQuality.userId + " quality:"+ trtcQuality.quality
                + ", remoteQualitySize:" + remoteQualitys.size());

        // Compares before the field is overwritten below; swapping the two steps would stop every
        // event from being sent.
        if (mLocalNetworkQuality != trtcQuality.quality) { //切换上行网络质量后才上报
            QbStatService.onEvent("trtc_onNetworkQuality",trtcQuality.quality);
        }
        // Updated on every callback, even when the value has not changed, so the next comparison
        // is always against the most recent quality.
        mLocalNetworkQuality = trtcQuality.quality;
    }

    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        LogUtils.d("StreamMediaPresenter", "onConnectOtherRoom userId " + userId + ", errCode " + errCode + ", errMsg " + errMsg);
    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {
        LogUtils.d("StreamMediaPresenter", "onDisConnectOtherRoom errCode " + errCode + ", errMsg " + errMsg);
    }

    @Override
    public void onAudioRouteChanged(int newRoute, int oldRoute) {
        LogUtils.d("StreamMediaPresenter", "onAudioRouteChanged newRoute " + newRoute + ", oldRoute " + oldRoute);
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        // Callbacks with an empty list or zero total volume write no log line, so silent periods
        // do not fill the log.
        if (!userVolumes.isEmpty() && totalVolume > 0) {
            LogUtils.d("StreamMediaPresenter", "onUserVoiceVolume userVolumes " + userVolumes.size() + ", totalVolume " + totalVolume);
        }
    }
}

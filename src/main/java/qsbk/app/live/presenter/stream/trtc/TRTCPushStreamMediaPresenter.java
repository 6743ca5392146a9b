/*
 * Drives a TRTC session for publishing local audio and video and for mic connections, inside a
 * live-push, live-pull, audio-room or one-on-one activity. init stores the media listener and
 * installs a listener that routes SDK events to several places: the media listener's optional
 * sub-interfaces, the OneVsOneActivity UI, and shared superclass state such as mLocalCameraEnabled
 * and mTRTCParams. For mic connections, initMicConnect prepares local capture. openMicConnect
 * records mMicType and mMicChannel, then enters, switches or cross-connects a room, picks an
 * encoder mode and may start a CDN relay. closeMicConnect undoes this for each activity type and
 * clears mMicChannel, which is what isMicConnecting reads. For pushing, startPush sets mStreamId,
 * which is what isPushing reads, and stopPush tears the session down only when immediately is
 * true.
 */
package qsbk.app.live.presenter.stream.trtc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.presenter.stream.OnStreamMediaAudioVolumeListener;
import qsbk.app.live.presenter.stream.OnStreamMediaConnectListener;
import qsbk.app.live.presenter.stream.OnStreamMediaListener;
import qsbk.app.live.presenter.stream.OnStreamMediaMicListener;
import qsbk.app.live.presenter.stream.OnStreamMediaPullStateListener;
import qsbk.app.live.presenter.stream.OnStreamMediaPushListener;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.ovo.OneVsOneActivity;

public class TRTCPushStreamMediaPresenter extends TRTCStreamMediaPresenter
        implements OnStreamMediaMicListener, OnStreamMediaPushListener {

    /**
     * Held as the base type and tested at each callback against the optional sub-interfaces. Only
     * the sub-interfaces it actually implements receive events.
     */
    protected OnStreamMediaListener mStreamMediaListener;

    public TRTCPushStreamMediaPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void init(TextureView textureView, OnStreamMediaListener streamMediaListener) {
        // Assigned before the SDK listener is installed, so callbacks never see a stale listener.
        mStreamMediaListener = streamMediaListener;

        // Each override below calls super first, which keeps the base logging and stats, and then
        // adds presenter-specific handling.
        init(textureView, new TRTCCloudImplListener() {

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                super.onUserVideoAvailable(userId, available);
                onUserVideoAvailableCallback(userId, available);
            }

            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                super.onFirstVideoFrame(userId, streamType, width, height);
                // Only the anchor's first frame is forwarded. In OneVsOneActivity the "anchor" is
                // the peer, as resolved by isAnchor(String).
                if (mStreamMediaListener instanceof OnStreamMediaPullStateListener && isAnchor(userId)) {
                    ((OnStreamMediaPullStateListener) mStreamMediaListener).onRenderedFirstFrame(width, height);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
                // Only the userSig branch sets this flag, so enter-room failures, camera errors
                // and unlisted codes still show a toast.
                boolean handled = false;
                switch (errCode) {
                    case -3301:
                        //进房失败，停止推流并关闭页面
                        stopPush(false);
                        finish();
                        break;
                    case -3320://userSig 无效
                    case -100018://userSig 过期
                        // Fetches a new signature. On success it stores it together with the remix
                        // id in the user info provider, and re-enters the current room only if one
                        // is known and the screen is resumed.
                        NetRequest.getInstance().get("https://api.app.example/v1/user/user_sig", new Callback() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                User user = AppUtils.getInstance().getUserInfoProvider().getUser();
                                // With no stored user, a blank User is created so the new
                                // signature and remix id can still be saved.
                                if (user == null) {
                                    user = new User();
                                }

                                user.remixUid = response.getSimpleDataLong("remix_id");
                                user.trtcUserSig = response.getSimpleDataStr("user_sig");
                                AppUtils.getInstance().getUserInfoProvider().setUser(user);
                                LogUtils.d("StreamMediaPresenter", "getUserSig updated, remix_uid " + user.remixUid + ", roomId "+mRoomId);
                                // A room that has never been entered, or a paused screen, skips
                                // the re-entry; only the stored credentials change.
                                if(mRoomId != null && isOnResume()){
                                    enterRoom(mRoomId);
                                }
                            }

                            @Override
                            public void onFailed(int errcode, String errmsg) {
                                ToastUtil.Short(String.format("(%s) %s", errCode, errMsg));
                            }
                        },"user_sig", true);
                        handled = true;
                        break;
                    // These camera error codes clear mLocalCameraEnabled. onResume then closes and
                    // reopens the camera, and onCameraDidReady sets the flag back to true.
                    case -1301:
                    case -1314:
                    case -1315:
                    case -1316:
                        //摄像头不可用
                        mLocalCameraEnabled = false;
                        break;
                }

                // The toast shows the code before the message; for example, code -3301 gives
                // "(-3301) " followed by the SDK text.
                if (!handled) {
                    ToastUtil.Short(String.format("(%s) %s", errCode, errMsg));
                }

                // Runs for every error code, handled or not, so the connect listener sees onError
                // even while the signature is being refreshed.
                if (mStreamMediaListener instanceof OnStreamMediaConnectListener) {
                    ((OnStreamMediaConnectListener) mStreamMediaListener).onError();
                }
            }

            @Override
            public void onConnectionLost() {
                super.onConnectionLost();
                if (mStreamMediaListener instanceof OnStreamMediaConnectListener) {
                    ((OnStreamMediaConnectListener) mStreamMediaListener).onError();
                }
            }

            @Override
            public void onConnectionRecovery() {
                super.onConnectionRecovery();
                if (mStreamMediaListener instanceof OnStreamMediaConnectListener) {
                    ((OnStreamMediaConnectListener) mStreamMediaListener).onConnect();
                }
            }

            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQualitys) {
                super.onNetworkQuality(trtcQuality, remoteQualitys);
                // Only OneVsOneActivity receives quality updates. The boolean is true for the
                // local user and false for the peer, and the quality value is passed as both
                // arguments.
                if (mActivity instanceof OneVsOneActivity) {
                    OneVsOneActivity oneVsOneActivity = ((OneVsOneActivity) mActivity);
                    //自己网络质量
                    oneVsOneActivity.onUpdateNetworkQuality(true, trtcQuality.quality, trtcQuality.quality);
                    // With no remote members, only the local quality is updated.
                    if (!remoteQualitys.isEmpty()) {
                        //只取第1个远端成员的网络质量
                        TRTCCloudDef.TRTCQuality remoteQuality = remoteQualitys.get(0);
                        LogUtils.d("StreamMediaPresenter", "onNetworkQuality remote user " + remoteQuality.userId + " quality:" + remoteQuality.quality);
                        //对方网络质量
                        oneVsOneActivity.onUpdateNetworkQuality(false,
                                remoteQuality.quality, remoteQuality.quality);
                    }
                }
            }

            @Override
            public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
                super.onUserVoiceVolume(userVolumes, totalVolume);
                if (mStreamMediaListener instanceof OnStreamMediaAudioVolumeListener) {
                    // Each volume entry is turned into a talking flag: a volume of 0 means not
                    // talking, and any positive volume means talking.
                    if (!userVolumes.isEmpty()) {
                        OnStreamMediaAudioVolumeListener audioVolumeListener = (OnStreamMediaAudioVolumeListener) mStreamMediaListener;
                        for (int i = 0; i < userVolumes.size(); i++) {
                            TRTCCloudDef.TRTCVolumeInfo volumeInfo = userVolumes.get(i);
                            audioVolumeListener.onUserTalking(volumeInfo.userId, volumeInfo.volume > 0);
                        }
                    }
                }
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                super.onRemoteUserLeaveRoom(userId, reason);
                // The leaving user is reported as not talking, so the UI is not left showing them
                // as speaking when no further volume callbacks arrive for them.
                if (mStreamMediaListener instanceof OnStreamMediaAudioVolumeListener) {
                    ((OnStreamMediaAudioVolumeListener) mStreamMediaListener).onUserTalking(userId, false);
                }
            }

            @Override
            public void onEnterRoom(long result) {
                super.onEnterRoom(result);
                // A negative result is treated as a failed entry. Clearing mTRTCParams makes the
                // next openMicConnect call enterRoom rather than switchRoom.
                if (result < 0) {
                    mTRTCParams = null;
                    if (mStreamMediaListener instanceof OnStreamMediaConnectListener) {
                        ((OnStreamMediaConnectListener) mStreamMediaListener).onError();
                    }
                } else {
                    // Params are rebuilt only when missing, for example after an earlier exit or
                    // failure cleared them.
                    if(mTRTCParams == null){
                        initTRTCParams();
                    }
                    if (mStreamMediaListener instanceof OnStreamMediaConnectListener) {
                        ((OnStreamMediaConnectListener) mStreamMediaListener).onConnect();
                    }
                }
            }

            @Override
            public void onCameraDidReady() {
                super.onCameraDidReady();
                mLocalCameraEnabled = true;
            }

            @Override
            public void onExitRoom(int reason) {
                super.onExitRoom(reason);
                // Clearing the params after exit means the next mic connection enters a room
                // instead of switching.
                mTRTCParams = null;
            }
        });

        // Preview starts only when the camera is wanted open and no camera error has marked it
        // unusable.
        if (mLocalCameraOpen && mLocalCameraEnabled) {
            //如果是打开状态且已经启用 开启本地预览
            startLocalPreview();
        }
    }

    /**
     * A user is treated as "me" when their id matches the platform id string from
     * UserInfoProviderHelper.
     */
    protected boolean isMe(String userId) {
        return TextUtils.equals(userId, UserInfoProviderHelper.getUserPlatformIdStr());
    }

    /**
     * The anchor comes from LiveBaseActivity.getAnchor or from the one-on-one peer and is matched
     * on remixUid. For any other activity, or with no anchor, the result is false.
     */
    protected boolean isAnchor(String userId) {
        User anchor = null;
        if (mActivity instanceof LiveBaseActivity) {
            anchor = ((LiveBaseActivity) mActivity).getAnchor();
        } else if (mActivity instanceof OneVsOneActivity) {
            anchor = ((OneVsOneActivity) mActivity).getPeer();
        }
        return anchor != null && TextUtils.equals(userId, anchor.getRemixUid());
    }

    /**
     * A local user's video is rendered into the preview view. A remote user's video goes to
     * mRemoteVideoView, falling back to the preview view when there is none, and is stopped when
     * it becomes unavailable.
     */
    protected void onUserVideoAvailableCallback(String userId, boolean available) {
        if (isMe(userId)) {
            mLocalCameraOpen = available;
            if (available) {
                startRemoteView(userId, mLocalPreviewView);
            }
        } else {
            mRemoteCameraOpen = available;
            if (available) {
                if (mRemoteVideoView != null) {
                    startRemoteView(userId, mRemoteVideoView);
                } else {
                    startRemoteView(userId, mLocalPreviewView);
                }

                if (mActivity instanceof OneVsOneActivity) {
                    OneVsOneActivity oneVsOneActivity = ((OneVsOneActivity) mActivity);
                    oneVsOneActivity.mMicPresenter.ensureShowSmallWindow();
                }
            } else {
                stopRemoteView(userId);
            }

            if (mActivity instanceof OneVsOneActivity) {
                OneVsOneActivity oneVsOneActivity = ((OneVsOneActivity) mActivity);
                // Runs for remote users on both availability changes, so the one-on-one camera UI
                // follows the peer's camera turning on and off.
                oneVsOneActivity.onUpdateCameraStatusUI();
            }
        }
    }

    @Override
    public void onCameraStatusChanged() {
        LogUtils.d("StreamMediaPresenter", "onCameraStatusChanged open " + mLocalCameraOpen + ", enabled " + isCameraEnabled());
        // Brings the real camera state in line with the wanted state; when the two already agree,
        // nothing is called.
        if (mLocalCameraOpen && !isCameraEnabled()) {
            openCamera();
        } else if (!mLocalCameraOpen && isCameraEnabled()) {
            closeCamera();
        }
    }

    @Override
    public void onCameraParamsChanged() {
        LogUtils.d("StreamMediaPresenter", "onCameraParamsChanged camera open " + mLocalCameraOpen + ", audio open " + mLocalAudioOpen);
        // For non-anchor roles, video is muted when the camera is closed. In OneVsOneActivity it
        // is also muted while no mic channel is set, so a one-on-one with the camera open but
        // mMicChannel null still sends no video. Audio follows mLocalAudioOpen in every case.
        if (!isAnchor()) {
            // 摄像头关闭，或 1v1 未连麦时，不上行视频
            muteLocalVideo(!mLocalCameraOpen || (mActivity instanceof OneVsOneActivity && !isMicConnecting()));
        }
        muteLocalAudio(!mLocalAudioOpen);
    }

    @Override
    public void onResume(){
        LogUtils.d("StreamMediaPresenter", "onResume");
        // Only a camera that a camera error has marked unusable is closed and reopened; a working
        // camera is left alone.
        if(!mLocalCameraEnabled){ //摄像头未就绪时重新打开
            closeCamera();
            openCamera();
        }
    }

    @Override
    public boolean isMicConnecting() {
        // mMicChannel is set by openMicConnect and set back to null by closeMicConnect, so this
        // reports whether a connection is open.
        return mMicChannel != null;
    }

    @Override
    public void initMicConnect() {
        LogUtils.d("StreamMediaPresenter", "initMicConnect");
        // AudioRoomActivity passes false to switchRole, and every other activity passes true.
        if (mActivity instanceof AudioRoomActivity) {
            switchRole(false);
        } else {
            switchRole(true);
        }
        startLocalPreview();
        startLocalAudio();
        muteAllRemoteAudio(false);
    }

    @Override
    public void openMicConnect(int inviteType, String channel, String inviter, String invitee) {
        LogUtils.d("StreamMediaPresenter", "openMicConnect channel " + channel + ", anchorId " + inviter + ", userId " + invitee);
        mMicType = inviteType;
        mMicChannel = channel;
        // The room id is the activity's round id, except in AudioRoomActivity, where the mic
        // channel itself is the room.
        String roomId = mActivity.getRoundId();
        if (mActivity instanceof AudioRoomActivity) {
            roomId = channel;
        }
        // Type 1000 cross-connects rooms without entering a new one. For other types, a missing
        // params object or the same room id leads to enterRoom; for example, params for room "A"
        // with target "B" lead to switchRoom("B").
        if (inviteType == 1000) {//直播连线
            connectOtherRoom(roomId, null);
        } else {
            if (mTRTCParams == null || TextUtils.equals(roomId, mTRTCParams.strRoomId)) {
                enterRoom(roomId);
            } else {
                switchRoom(roomId);
            }
        }
        // The encoder mode depends on the activity: PK for the pusher, MIC for a viewer joining
        // the mic, and VIDEO_CHAT for everything else except audio rooms.
        if (mActivity instanceof LivePushActivity) {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.PK);
        } else if (mActivity instanceof LivePullActivity) {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.MIC);
        } else if (mActivity instanceof AudioRoomActivity) {
            //音频房不设置视频编码参数
        } else {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.VIDEO_CHAT);
        }

        // 旁路推流的流 id，仅 1v1 和连麦观众推流
        String cdnStreamId = channel;
        // For one-on-one, the id joins the channel, platform id and origin with underscores; for
        // example, "c1", "42" and "x" give "c1_42_x". LivePullActivity uses the channel as it is,
        // and every other activity gets null, so no CDN stream is published.
        if (mActivity instanceof OneVsOneActivity) {
            cdnStreamId = String.format("%s_%s_%s", channel, UserInfoProviderHelper.getUserPlatformIdStr(),
                    UserInfoProviderHelper.getUserOriginStr());
        } else if (!(mActivity instanceof LivePullActivity)) {
            cdnStreamId = null;
        }

        if (cdnStreamId != null) {
            startPublishCDNStream(cdnStreamId);
        }
    }

    @Override
    public void closeMicConnect() {
        LogUtils.d("StreamMediaPresenter", "closeMicConnect");
        // Calls made before initialization return at once and leave mMicChannel unchanged.
        if (!isInited()) {
            return;
        }

        if (mActivity instanceof LivePullActivity) {
            switchRole(false);
        } else if (mActivity instanceof LivePushActivity) {
            // The pusher disconnects only a type-1000 cross-room link; other mic types keep the
            // pusher in its own room.
            if (mMicType == 1000) {
                disconnectOtherRoom();
            }
        } else if (mActivity instanceof OneVsOneActivity) {
            stopPublishCDNStream();
            exitRoom();
        } else if (mActivity instanceof AudioRoomActivity) {
            exitRoom();
        }

        // Reached for every initialized activity type, so isMicConnecting becomes false
        // afterwards.
        mMicChannel = null;
    }

    @Override
    public boolean isPushing() {
        // Pushing is defined only by a non-empty mStreamId, not by the SDK's room state.
        return !TextUtils.isEmpty(mStreamId);
    }

    @Override
    public void startPush(String url, String streamId) {
        LogUtils.d("StreamMediaPresenter", "startPush streamUrl " + url + ", streamId " + streamId);
        // Set first so isPushing is already true while the steps below run.
        mStreamId = streamId;
        initMicConnect();
        switchRole(true);
        // The anchor enters the room named by getRoomId, not by the round id that openMicConnect
        // uses.
        enterRoom(String.valueOf(mActivity.getRoomId()));// 主播进房
        muteLocalAudio(!mLocalAudioOpen);// 按本地开关设置静音
        startPublishCDNStream(streamId);// 旁路推流到 CDN
        if (mActivity instanceof LivePushActivity) {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.LIVE);
        } else {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.VIDEO_CHAT);
        }
    }

    @Override
    public void stopPush(boolean immediately) {
        LogUtils.d("StreamMediaPresenter", "stopPush isPushing " + isPushing() + ", closeLive " + immediately);

        // Nothing happens unless both conditions hold, so stopPush(false) leaves an active push
        // running.
        if (isPushing() && immediately) {
            //直播停止
            stopLocalAudio();
            stopPublishCDNStream();
            exitRoom();
            // Cleared last so isPushing turns false only after the room has been exited.
            mStreamId = null;
        }
    }
}

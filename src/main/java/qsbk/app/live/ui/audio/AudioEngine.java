/*
 * Runs the YouMe voice SDK for an audio room. The constructor initialises the SDK and registers an
 * AudioCallback. The channel is joined only when two things are true: the SDK reports it is
 * initialised, and joinRoom has supplied a channel and user id. Whichever of these happens last
 * triggers tryJoinRoom. onInited applies the stored volume, allows mobile networks, starts
 * mic-level callbacks and mutes the mic before trying to join, so a user enters the channel with
 * the mic closed. AudioCallback logs SDK events and forwards talking start/stop to an optional
 * listener, and release clears the callback and uninitialises the SDK.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.text.TextUtils;

import com.youme.voiceengine.MemberChange;
import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;
import com.youme.voiceengine.mgr.YouMeManager;

import java.util.Arrays;

import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.presenter.stream.OnStreamMediaAudioVolumeListener;

public class AudioEngine {
    public static final String TAG = "AudioEngine";

    public static final String APP_KEY = "YOUR_YOUME_APP_KEY";
    public static final String APP_SECRET = "YOUR_YOUME_APP_SECRET";


    private String mUserId;     // 用户ID
    private String mChannelId;   // 房间号
    /**
     * Last volume passed to setVolume, starting at 70; onInited and silent(false) push this value
     * back to the engine.
     */
    private int mVolume = 70;

    public AudioEngine(Context context) {
        // Any Throwable, including failures loading the SDK, is caught so construction never
        // throws; it is logged and sent as a stat event with the formatted stack trace.
        try {
            YouMeManager.Init(context.getApplicationContext());
            api.init(APP_KEY, APP_SECRET, 0, "");
            // The listener is the Context itself only when it implements
            // OnStreamMediaAudioVolumeListener; otherwise it is null and talking events are only
            // logged.
            api.SetCallback(new AudioCallback(context instanceof OnStreamMediaAudioVolumeListener ? (OnStreamMediaAudioVolumeListener) context : null));
            // Covers the case where the SDK already reports itself initialised; otherwise onInited
            // runs later when event 0 arrives in AudioCallback.
            if(api.isInited()){
                onInited();
            }
        } catch (Throwable e) {
            LogUtils.e(TAG,"YouMe init error",e);
            QbStatService.onEvent("audio_engine_init_failed", LogUtils.getFormattedStackTrace(e));
        }
    }


    /**
     * Events that lead to UI work or engine setup (0 and 1) are posted to the app handler; the
     * other events are logged, and a few also call the SDK or the listener directly.
     */
    public class AudioCallback implements YouMeCallBackInterface {
        private final OnStreamMediaAudioVolumeListener mListener;

        public AudioCallback(OnStreamMediaAudioVolumeListener listener) {
            mListener = listener;
        }

        @Override
        public void onEvent(int event, int error, String channel, Object param) {
            LogUtils.d(TAG, "onEvent: event " + event + ", error " + error + ", channel " + channel + ", param " + param);
            switch (event) {

                case 13:
                    LogUtils.d(TAG, "Background music stopped，path：" + param);
                    break;

                case 14:
                    LogUtils.d(TAG, "Background music play fail，code：" + error);
                    break;

                case 29:
                    //本地麦克风打开
                    LogUtils.d(TAG, "My local mic ON");
                    break;
                case 30:
                    //本地麦克风关闭
                    LogUtils.d(TAG, "My local mic OFF");
                    break;
                case 31:
                    //本地扬声器打开
                    LogUtils.d(TAG, "My local speaker ON");
                    break;
                case 32:
                    //本地扬声器关闭
                    LogUtils.d(TAG, "My local speaker OFF");
                    break;
                case 0:
                    LogUtils.d(TAG, "Talk init success");
                    // Posted rather than run inline, so onInited and its join attempt run on the
                    // handler's thread instead of the callback's.
                    AppUtils.getInstance().getHandler().post(() -> onInited());
                    break;
                case 1:
                    LogUtils.d(TAG, "Talk init fail");
                    AppUtils.getInstance().getHandler().post(() ->
                            ToastUtil.Long(R.string.audio_room_engine_init_failed));
                    break;
                case 2:
                    LogUtils.d(TAG, "Talk enter channel success, channel id:" + channel + " user id:" + param);
                    // After entering a channel, voice-activity callbacks are switched on, and
                    // external sound card mode follows whether a wired headset is plugged in at
                    // that moment.
                    api.setVadCallbackEnabled(true);
                    api.setExternalSoundCardMode(AudioManagerUtils.getInstance().isWiredHeadSetOn());
                    break;
                case 3:
                    LogUtils.d(TAG, "Talk enter channel:" + channel + "fail，code:" + error);
                    break;
                case 16:
                    //其他人开麦
                    LogUtils.d(TAG, "Other User Mic ON，userid:" + param);
                    break;
                case 17:
                    //其他人闭麦
                    LogUtils.d(TAG, "Other User Mic OFF，userid:" + param);
                    break;
                case 18:
                    //其他人扬声器打开了
                    LogUtils.d(TAG, "Other User Speaker ON，userid：" + param);
                    break;
                case 19:
                    //其他人扬声器关闭了
                    LogUtils.d(TAG, "Other User Speaker OFF，userid：" + param);
                    break;
                case 23:
                    //我的麦克风被其他人打开了
                    LogUtils.d(TAG, "My mic is ON by other，userid：" + param);
                    break;
                case 24:
                    //我的麦克风被其他人关闭了
                    LogUtils.d(TAG, "My mic is OFF by other，userid：" + param);
                    break;
                case 25:
                    //我的扬声器被其他人打开了
                    LogUtils.d(TAG, "My speaker is ON by other，userid：" + param);
                    break;
                case 26:
                    //我的扬声器被其他人关闭了
                    LogUtils.d(TAG, "My speaker is OFF by other，userid：" + param);
                    break;
                case 20:
                    //有其他人说话了
                    LogUtils.d(TAG, "Begin talk, userid：" + param);
                    // The param object is turned into a string user id for the listener, with true
                    // on begin and false on stop.
                    if (mListener != null) {
                        mListener.onUserTalking(String.valueOf(param), true);
                    }
                    break;
                case 21:
                    //有其他人说话结束了
                    LogUtils.d(TAG, "Stop talk, userid：" + param);
                    if (mListener != null) {
                        mListener.onUserTalking(String.valueOf(param), false);
                    }

                    break;
                case 22:
                    //自己说话级别变化了
                    LogUtils.d(TAG, "My current mic level：" + error);
                    // The own mic level arrives in the error argument, and any level above zero
                    // counts as talking. For example, a level of 0 reports false and 12 reports
                    // true, both keyed by the logged-in user's id.
                    if (mListener != null) {
                        mListener.onUserTalking(UserInfoProviderHelper.getUserIdStr(), error > 0);
                    }
                    break;
                case 66:
                    //其他人说话级别变化了
                    LogUtils.d(TAG, param + "Other current mic level：" + error);
                    break;
                case 10:
                    LogUtils.d(TAG, "Talk is reconnecting");
                    break;
                case 11:
                    LogUtils.d(TAG, "Talk reconnect success");
                    break;
                case 27:
                    //收听到了其他人
                    LogUtils.d(TAG, "，userid：" + param);
                    break;
                case 28:
                    //停止收听其他人
                    LogUtils.d(TAG, "Listen other OFF，userid：" + param);
                    break;
                case 6:
                    //通话暂停了
                    LogUtils.d(TAG, "Talk paused");
                    break;
                case 7:
                    //通话继续了
                    LogUtils.d(TAG, "Talk resumed");
                    break;
                case 4:
                    LogUtils.d(TAG, "Talk leave single channel:" + channel);
                    break;
                case 5:
                    LogUtils.d(TAG, "Talk leave all channel，this callback channel params is null");
                    break;
                case 8:
                case 9:
                    break;
                case 12:
                    LogUtils.d(TAG, "Notify Record status，code：" + error);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestRestAPI(int requestId, int errorCode, String query, String result) {
            LogUtils.d(TAG, "onRequestRestAPI, requestID：" + requestId + ", errorCode: " + errorCode + ", strQuery: " + query + ", strResult: " + result);
        }

        @Override
        public void onMemberChange(String channel, MemberChange[] changeList, boolean notifyMemChange) {
            LogUtils.d(TAG, "onMemberChange, channelID: " + channel + ", changeList: " + Arrays.toString(changeList) + ", notifyMemChange: " + notifyMemChange);
        }

        @Override
        public void onBroadcast(int type, String arg1, String arg2, String arg3, String arg4) {
            LogUtils.d(TAG, "onBroadcast, i: " + type + ", s: " + arg1 + ", s1: " + arg2 + ", s2: " + arg3 + ", s3: " + arg4);
        }
    }

    /**
     * Order matters here. The mic is muted before tryJoinRoom, so a join started from here never
     * opens with a live mic, and setVolume also stores mVolume again.
     */
    private void onInited() {
        LogUtils.d(TAG, "onInited");
        setVolume(mVolume);
        api.setUseMobileNetworkEnabled(true);
        api.setMicLevelCallback(30);
        setMicrophoneMute(true);
        tryJoinRoom();
    }

    /**
     * The ids are stored even if the SDK is not ready. In that case tryJoinRoom only logs, and the
     * later onInited call joins with these ids.
     */
    public void joinRoom(String channelId, String userId) {
        mUserId = userId;
        mChannelId = channelId;
        tryJoinRoom();
    }


    public void tryJoinRoom() {
        // Joins only when both ids are non-empty, the SDK is initialised and it is not already in
        // this channel. This stops the calls from onInited and joinRoom from joining twice.
        if (!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mChannelId) && api.isInited() && !api.isInChannel(mChannelId)) {
            int result = api.joinChannelSingleMode(mUserId, mChannelId, 3);
            // The speaker is unmuted only on a zero result; any other code leaves it as it was,
            // and the result is just logged.
            if (result == 0) {
                setSpeakerMute(false);
            }
            LogUtils.d(TAG, "tryJoinRoom userId: " + mUserId + ", channelId: " + mChannelId + ", result: " + result);
        }else{
            LogUtils.d(TAG, "tryJoinRoom userId: " + mUserId + ", channelId: " + mChannelId + ", init: " + api.isInited() + ", join: " + api.isJoined());
        }
    }

    /**
     * Mutes mic and speaker before leaving every channel. mUserId and mChannelId are kept, so a
     * later tryJoinRoom can rejoin the same channel.
     */
    public void leaveRoom() {
        setMicrophoneMute(true);
        setSpeakerMute(true);
        api.leaveChannelAll();
    }

    public void setSpeakerMute(boolean mute) {
        api.setSpeakerMute(mute);
    }

    public void setMicrophoneMute(boolean mute) {
        api.setMicrophoneMute(mute);
        // Opening the mic also switches the user role to 1 when it is currently 3; muting never
        // changes the role.
        if (!mute && api.getUserRole() == 3) {
            api.setUserRole(1);
        }
    }

    public void setOtherMicMute(String userId, boolean mute) {
        api.setOtherMicMute(userId, mute);
    }

    public void setOtherSpeakerMute(String userId, boolean mute) {
        api.setOtherSpeakerMute(userId, mute);
    }

    public void setVolume(int volume) {
        mVolume = volume;
        api.setVolume(volume);
    }

    /**
     * Pauses the channel and zeroes the engine volume without touching mVolume, so unmuting
     * restores it. For example, after setVolume(50), silent(true) sets 0 and silent(false) sets 50
     * again.
     */
    public void silent(boolean mute) {
        if (mute) {
            pause();
            api.setVolume(0);
        } else {
            resume();
            api.setVolume(mVolume);
        }
    }

    public void pause() {
        api.pauseChannel();
    }

    public void resume() {
        api.resumeChannel();
    }

    /**
     * The callback is cleared first, then the SDK is uninitialised; any error from uninit is
     * logged rather than thrown.
     */
    public void release() {
        api.SetCallback(null);
        try {
            YouMeManager.Uninit();
        } catch (Throwable e) {
            LogUtils.e(TAG,"uninit failed",e);
        }
    }

}

package com.youme.voiceengine;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the YouMe voice SDK (a native voice engine and its servers, which no package
 * serves): keeps the engine's state (init, the channels joined, the role, mic and speaker mutes,
 * volume) and answers with the SDK's events in their order on the main thread: init 0, join 2,
 * mic on 29 / off 30, speaker on 31 / off 32, leave all 5 (param null), pause 6, resume 7. There
 * is no audio: what members say reaches the engine as talking events through
 * {@link #memberTalking(String, boolean, String)}, called where a room's member speaks.
 */
public final class api {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static YouMeCallBackInterface sCallback;
    private static boolean sInited;
    private static final Set<String> sChannels = new HashSet<>();
    private static int sRole;
    private static boolean sMicMute = true;
    private static boolean sSpeakerMute = true;
    private static int sVolume;
    private static int sMicLevelInterval;

    private api() {
    }

    public static int init(String appKey, String appSecret, int serverRegion, String extRegion) {
        MAIN.post(() -> {
            sInited = true;
            event(0, 0, "", "");
        });
        return 0;
    }

    public static void SetCallback(YouMeCallBackInterface callback) {
        sCallback = callback;
        if (callback == null) {
            sInited = false;
            sChannels.clear();
        }
    }

    public static boolean isInited() {
        return sInited;
    }

    public static boolean isJoined() {
        return !sChannels.isEmpty();
    }

    public static boolean isInChannel(String channel) {
        return sChannels.contains(channel);
    }

    public static int joinChannelSingleMode(String userId, String channel, int role) {
        if (!sInited) {
            return -1;
        }
        sChannels.clear();
        sChannels.add(channel);
        sRole = role;
        MAIN.post(() -> event(2, 0, channel, userId));
        return 0;
    }

    public static int leaveChannelAll() {
        sChannels.clear();
        MAIN.post(() -> event(5, 0, null, null));
        return 0;
    }

    public static void setMicrophoneMute(boolean mute) {
        sMicMute = mute;
        MAIN.post(() -> event(mute ? 30 : 29, 0, "", ""));
    }

    public static boolean getMicrophoneMute() {
        return sMicMute;
    }

    public static void setSpeakerMute(boolean mute) {
        sSpeakerMute = mute;
        MAIN.post(() -> event(mute ? 32 : 31, 0, "", ""));
    }

    public static int getUserRole() {
        return sRole;
    }

    public static int setUserRole(int role) {
        sRole = role;
        return 0;
    }

    public static void setOtherMicMute(String userId, boolean mute) {
    }

    public static void setOtherSpeakerMute(String userId, boolean mute) {
    }

    public static void setVolume(int volume) {
        sVolume = volume;
    }

    public static int getVolume() {
        return sVolume;
    }

    public static void setUseMobileNetworkEnabled(boolean enabled) {
    }

    public static void setMicLevelCallback(int interval) {
        sMicLevelInterval = interval;
    }

    public static void setVadCallbackEnabled(boolean enabled) {
    }

    public static void setExternalSoundCardMode(boolean enabled) {
    }

    public static void pauseChannel() {
        MAIN.post(() -> event(6, 0, "", ""));
    }

    public static void resumeChannel() {
        MAIN.post(() -> event(7, 0, "", ""));
    }

    /**
     * A member of the joined channel starts or stops speaking: talk begin 20 / end 21 with the
     * user id, or for the local user (mic open, level reports on) the mic level 22.
     */
    public static void memberTalking(String userId, boolean talking, String localUserId) {
        if (sChannels.isEmpty()) {
            return;
        }
        if (userId.equals(localUserId)) {
            if (!sMicMute && sMicLevelInterval > 0) {
                MAIN.post(() -> event(22, talking ? 50 : 0, "", ""));
            }
        } else {
            MAIN.post(() -> event(talking ? 20 : 21, 0, sChannels.iterator().next(), userId));
        }
    }

    private static void event(int event, int error, String channel, Object param) {
        if (sCallback != null) {
            sCallback.onEvent(event, error, channel, param);
        }
    }
}

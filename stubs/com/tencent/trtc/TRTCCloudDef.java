/*
 * Keeps only the constants and fields the app uses; the SDK's TRTCParams also has a numeric room
 * id and a role.
 */
package com.tencent.trtc;

/**
 * Stand-in for Tencent's TRTC SDK (not served): the constants and parameter types the app uses.
 */
public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_LIVE = 1;
    /**
     * The SDK numbers these roles 20 and 21.
     */
    public static final int TRTCRoleAnchor = 1;
    public static final int TRTCRoleAudience = 2;
    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;
    public static final int TRTC_VIDEO_MIRROR_TYPE_AUTO = 0;
    public static final int TRTC_VIDEO_ROTATION_0 = 0;
    public static final int TRTC_VIDEO_QOS_PREFERENCE_SMOOTH = 1;
    public static final int VIDEO_QOS_CONTROL_SERVER = 1;
    public static final int TRTC_GSENSOR_MODE_DISABLE = 0;
    public static final int TRTC_VIDEO_PIXEL_FORMAT_Texture_2D = 1;
    public static final int TRTC_VIDEO_BUFFER_TYPE_TEXTURE = 1;
    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 1;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public String strRoomId;
    }

    public static class TRTCSwitchRoomConfig {
        public String strRoomId;
        public String userSig;
    }

    public static class TRTCRenderParams {
        public int fillMode;
        public int mirrorType;
        public int rotation;
    }

    public static class TRTCNetworkQosParam {
        public int preference;
        public int controlMode;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
        public int minVideoBitrate;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCSpeedTestResult {
    }
}

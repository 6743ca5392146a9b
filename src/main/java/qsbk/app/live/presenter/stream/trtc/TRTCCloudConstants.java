package qsbk.app.live.presenter.stream.trtc;

/**
 * Shared settings for the TRTC presenters. Each bitrate name gives the resolution it goes with,
 * and APP_ID and BIZ_ID are the account identifiers.
 */
public class TRTCCloudConstants {

    public enum VideoEncMode {
        LIVE,// 直播模式
        MIC,// 线上连麦模式
        PK,// PK直播模式
        VIDEO_CHAT // 1v1视频模式
    }

    public static final int VIDEO_FPS = 15;

    public static final int VIDEO_BITRATE_480_270 = 550;// 普通
    public static final int VIDEO_BITRATE_640_360 = 900;// 普通
    public static final int VIDEO_BITRATE_960_540 = 1000;// 普通
    public static final int VIDEO_BITRATE_1280_720 = 1300;// 普通
    public static final int VIDEO_BITRATE_1920_1080 = 3000;// 普通
    public static final int VIDEO_BITRATE_MIN = 200;// 最小

    public static final int APP_ID = 0;// TRTC SDKAppID
    public static final int BIZ_ID = 0;// 腾讯云直播 bizid

    public static final int BEAUTY_STYLE_SMOOTH = 0;// 0：光滑
    public static final int BEAUTY_STYLE_NATURE = 1;// 1：自然
}

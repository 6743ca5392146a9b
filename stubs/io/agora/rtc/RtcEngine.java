package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;

/**
 * Stand-in for Agora's RTC SDK (not served), a device and network engine, so not rebuilt: it takes
 * the calls and answers with the engine's callbacks in their real order. Joining a channel
 * succeeds (a zero uid gets one assigned); the custom video source is started while in the channel
 * and stopped when leaving; a CDN push URL added while in the channel is reported published; the
 * URLs added stay listed until removed.
 */
public class RtcEngine {

    private final IRtcEngineEventHandler mHandler;
    private final List<String> mPublishUrls = new ArrayList<>();
    private IVideoSource mVideoSource;
    private String mChannel;
    private int mNextUid = 10000;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int joinChannel(String token, String channel, String optionalInfo, int uid) {
        mChannel = channel;
        if (mVideoSource != null) {
            mVideoSource.onStart();
        }
        mHandler.onJoinChannelSuccess(channel, uid != 0 ? uid : mNextUid++, 0);
        return 0;
    }

    public int leaveChannel() {
        if (mChannel != null && mVideoSource != null) {
            mVideoSource.onStop();
        }
        mChannel = null;
        return 0;
    }

    public int setVideoSource(IVideoSource source) {
        if (mVideoSource != null) {
            mVideoSource.onDispose();
        }
        mVideoSource = source;
        if (source != null) {
            source.onInitialize(new IVideoFrameConsumer() {
                @Override
                public void consumeTextureFrame(int texture, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
                }
            });
            if (mChannel != null) {
                source.onStart();
            }
        }
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speaker) {
        return 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        return 0;
    }

    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        if (!mPublishUrls.contains(url)) {
            mPublishUrls.add(url);
        }
        if (mChannel != null) {
            mHandler.onStreamPublished(url, 0);
        }
        return 0;
    }

    public int removePublishStreamUrl(String url) {
        mPublishUrls.remove(url);
        return 0;
    }

    public static void destroy() {
    }
}

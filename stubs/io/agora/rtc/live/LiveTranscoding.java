package io.agora.rtc.live;

import java.util.ArrayList;

/**
 * Stand-in for Agora's RTC SDK (not served): the CDN mix layout (canvas, bitrate and the users'
 * places in it).
 */
public class LiveTranscoding {

    public enum AudioSampleRateType {
        TYPE_32000
    }

    public static class TranscodingUser {
        public int uid;
        public float alpha;
        public int zOrder;
        public int audioChannel;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public int width;
    public int height;
    public int videoBitrate;
    public int videoFramerate;
    public AudioSampleRateType audioSampleRate;
    private ArrayList<TranscodingUser> mUsers = new ArrayList<>();

    public void setUsers(ArrayList<TranscodingUser> users) {
        mUsers = users;
    }
}

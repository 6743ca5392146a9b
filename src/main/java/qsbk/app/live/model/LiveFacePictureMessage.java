package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A face sticker put on the anchor (type 114): the sticker bundle to download and show, for how
 * long, and whether it is a lost PK's punishment.
 */
public class LiveFacePictureMessage extends LiveMessage {

    public LiveFacePictureContent m;

    @Override
    public LiveFacePictureContent getLiveMessageContent() {
        return m;
    }

    @JsonIgnore
    public boolean isPkPunishPic() {
        return m != null && m.pk == 1;
    }

    @JsonIgnore
    public String getBundleId() {
        return String.valueOf(m.sid);
    }

    @JsonIgnore
    public String getResourceName() {
        return m.name;
    }

    /** How long the sticker shows, in milliseconds. */
    @JsonIgnore
    public long getBundleTime() {
        return m.t * 1000L;
    }

    @JsonIgnore
    public String getBundleMd5() {
        return m.md5;
    }

    /** The bundle's download URL. */
    @JsonIgnore
    public String getBundlePath() {
        return m.dwn;
    }

    public static class LiveFacePictureContent extends LiveCommonMessageContent {
        public long sid;//贴纸id
        public String name;//贴纸资源名
        public String dwn;//贴纸包下载地址
        public String md5;//贴纸包md5
        public int t;//展示时长，秒
        public int pk;//1 PK惩罚贴纸
    }
}

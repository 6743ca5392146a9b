package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;

import qsbk.app.core.utils.AppUtils;

/**
 * A live room (or video) as lists and the liveDetail request give it.
 */
public class CommonVideo implements Serializable {

    /** room_type of an audio room (no video stream). */
    public static final long ROOM_TYPE_AUDIO = 1;

    /** The room id. */
    public long id;
    /** 0 when the room is not live. */
    public int status;
    public User author;
    public String content;
    public String location;
    public String thumbnail_url;
    public String stream_id;
    public String rtmp_live_url;
    public String hdl_live_url;
    public long room_type;
    /** Which stream media service the list asked for (see OneVsOneHelper.setPushTrigger). */
    public int stream_type;
    public long visitors_count;
    /** Corner badges of the list card. */
    public String[] list_dec_url2;

    public String getAuthorName() {
        return author != null ? author.getName() : "";
    }

    public String getThumbUrl() {
        return thumbnail_url;
    }

    public boolean isAudioRoom() {
        return room_type == ROOM_TYPE_AUDIO;
    }

    /** The pull URL: HTTP-FLV when the room has one, else RTMP. */
    public String getLiveUrl() {
        return !TextUtils.isEmpty(hdl_live_url) ? hdl_live_url : rtmp_live_url;
    }

    public CharSequence getVisitorsCount() {
        return String.valueOf(visitors_count);
    }

    public String getContent() {
        return content;
    }

    public String toJson() {
        return AppUtils.toJson(this);
    }
}

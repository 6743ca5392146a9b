package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * A live room (or video) as lists and the liveDetail request give it.
 */
public class CommonVideo implements Serializable {

    /** room_type of an audio room (no video stream). */
    public static final long ROOM_TYPE_AUDIO = 1;

    public long id;
    /** 0 when the room is not live. */
    public int status;
    public User author;
    public String content;
    public String location;
    public long visitors_count;
    public String thumbnail_url;
    public String[] list_dec_url2;
    public String stream_id;
    public String rtmp_live_url;
    public String hdl_live_url;
    public int stream_type;
    public int pk_status;
    public long game_id;
    public long room_type;
    public Share share;

    public String getContent() {
        return content;
    }

    public CharSequence getVisitorsCount() {
        return String.valueOf(visitors_count);
    }

    public String getThumbUrl() {
        return thumbnail_url;
    }

    /** The room's picture behind a preview: its cover, else its anchor's avatar. */
    public String getLiveBgUrl() {
        return !TextUtils.isEmpty(thumbnail_url) || author == null ? thumbnail_url : author.getAvatar();
    }

    public String getAuthorName() {
        return author == null ? "" : author.getName();
    }

    /** The HDL url when the play protocol (pref live_play_protocol, default "hdl") is HDL and there is one, else RTMP. */
    public String getLiveUrl() {
        String protocol = PreferenceUtils.instance().getString("live_play_protocol", "hdl");
        return !TextUtils.isEmpty(hdl_live_url) && "hdl".equalsIgnoreCase(protocol) ? hdl_live_url : rtmp_live_url;
    }

    public boolean isAudioRoom() {
        return room_type == ROOM_TYPE_AUDIO;
    }

    public String toJson() {
        return AppUtils.toJson(this);
    }
}

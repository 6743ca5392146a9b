package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;

import qsbk.app.core.utils.PreferenceUtils;

/**
 * A live room (or video) as lists and the liveDetail request give it.
 */
public class CommonVideo implements Serializable {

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

    public String getContent() {
        return content;
    }

    public long getVisitorsCount() {
        return visitors_count;
    }

    public String getThumbUrl() {
        return thumbnail_url;
    }

    public String getAuthorName() {
        return author == null ? "" : author.getName();
    }

    /** The HDL url when the play protocol (pref live_play_protocol, default "hdl") is HDL and there is one, else RTMP. */
    public String getLiveUrl() {
        String protocol = PreferenceUtils.instance().getString("live_play_protocol", "hdl");
        return !TextUtils.isEmpty(hdl_live_url) && "hdl".equalsIgnoreCase(protocol) ? hdl_live_url : rtmp_live_url;
    }
}

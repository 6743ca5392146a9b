/*
 * Serializable settings for one-to-one calls. They hold price and income figures, intro and tip
 * texts, activities, a permission request with a redirect URL and text, and a show video whose
 * review status uses the constants at the end.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.model.Activity;

public class OneVsOneConfig implements Serializable {
    public int my_price;
    public double income;
    public String cover;
    public String date_tips;
    public String tips;
    public List<String> price_range;
    public String price_intro;
    public boolean allow_free_card;
    public String free_card_intro;
    @Deprecated
    public boolean callOnHold;
    public String callOnHoldIntro;
    public String videoShowIntro;
    public List<Activity> activities;
    public PermissionRequest permission_req;
    /**
     * The JSON key show_video maps onto showVideo, and the nested fields are read from vurl,
     * preview and st.
     */
    @SerializedName("show_video")
    public ShowVideo showVideo;

    public static class ShowVideo implements Serializable {
        @SerializedName("vurl")
        public String videoUrl;
        @SerializedName("preview")
        public String previewUrl;
        @SerializedName("st")
        public int status;// 0-审核不合法 1-未提交 2-审核中 4-审核通过
    }

    public static class PermissionRequest implements Serializable {
        public String rdt_url;
        public String txt;
    }

    /**
     * These match the status values in ShowVideo: 0 denied, 1 not yet submitted, 2 under review, 4
     * approved.
     */
    public static final int SHOW_VIDEO_STATUS_DENY = 0;
    public static final int SHOW_VIDEO_STATUS_INIT = 1;
    public static final int SHOW_VIDEO_STATUS_SUBMIT = 2;
    public static final int SHOW_VIDEO_STATUS_OK = 4;
}

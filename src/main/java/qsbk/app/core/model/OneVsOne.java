/*
 * Serializable model of one anchor's one-on-one call entry, filled by Gson from a server response.
 * The status codes decide isBusy, privilegeOn decides the audio and video checks, and the
 * buttonConfigs list stores the say-hi state. The entry flags for video, message and say-hi are
 * set by updateEntryConfig from a separate JSON object; the video and say-hi getters are also
 * gated by the "1v1_on" preference. The nested anchor_1v1 object is copied to the top level only
 * when flatMapAnchorInfo is called after parsing. Equality and hashing go by author alone.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.utils.CollectionHelper;
import qsbk.app.core.utils.PreferenceUtils;

public class OneVsOne implements Serializable{

    public static final int JUMP_TYPE_PERSON = 1;//进入个人主页
    public static final int JUMP_TYPE_SHOW_VIDEO = 2;//进入视频介绍

    public static final int SHOW_TYPE_LIVE= 1;//展示直播
    public static final int SHOW_TYPE_VIDEO= 2;//展示视频

    public static final int ROOM_STATUS_OFFLINE = 0;
    public static final int ROOM_STATUS_ONLINE = 1;
    public static final int ROOM_STATUS_ON_CALL = 2;
    public static final int ROOM_STATUS_USER_CALL = 3;
    //针对主播的枚举值
    public static final int ROOM_STATUS_ANCHOR_CALL = 4;

    public User author;
    //当前一对一状态 0：离线，1：在线，2：通话中
    public int status;
    public int price;
    public int isOvo; //当前是否支持一对一
    public int privilege;
    /**
     * Read only together with freeCardCount in isFreeCompat; the user's cards count only when this
     * is positive.
     */
    @SerializedName("allow_free_card")
    public int allowFreeCardOfAnchor;//主播是否开通免费卡
    @SerializedName("call_on_hold")
    public int callOnHold;

    public String access;//针对有多个入口的对应Source
    public int source;
    //扩展数据，如位置，星座什么的
    @SerializedName("extra")
    public List <UserExtra> authorExtras;

    @SerializedName("can_free")
    public boolean canFree;
    @SerializedName("free_desc")
    public String freeDesc;
    @SerializedName("free_cnt")
    public int freeCardCount;
    @SerializedName("audio_price")
    public int audioPrice;//语音通话价格
    @SerializedName("status_desc")
    public String statusDesc;//状态描述
    @SerializedName("last_online_desc")
    public String lastOnlineDesc;//最后在线描述
    @SerializedName("jump_type")
    public int jumpType = JUMP_TYPE_PERSON;//跳转类型，1: 个人主页 2: show_video个人主页
    @SerializedName("show_video")
    public String showVideoUrl;//show video url
    @SerializedName("preview")
    public String showVideoPreviewUrl;//show video preview
    @SerializedName("cover_url")
    public String coverUrl;//首页封面

    @SerializedName("cover_label")
    public String coverLabel;//首页封面标签

    public String state; //聊天页面状态文案

    // 聊天页面，直播RTMP地址
    @SerializedName("rtmp_url")
    public String rtmpLiveUrl;
    @SerializedName("hdl_live_url")
    public String hdlLiveUrl; // 聊天页面，直播HDL地址
    @SerializedName("live")
    public int isLive;//直播的标识；0：没有直播，1：有直播
    public String location;
    public int score;
    @SerializedName("gallery")
    public List<Gallery> galleries; // 相册

    // 入口改版的蒙层
    public boolean isVideoVisible = false;// 入口是否展示同框邀请
    public boolean isVideoFree = false;// 判断同框是否可以免费
    public boolean isMessageVisible = true;// 入口是否展示私信
    public boolean isMessageFree = false;// 判断私信是否可以免费


    @SerializedName("buttons")
    public List<ButtonConfig> buttonConfigs;
    //打招呼或者ta在等你蒙层
    public boolean isSayHiVisible = false;// 入口是否展示打招呼
    public boolean isSayHiFree = false;// 判断打招呼是否可以免费

    @SerializedName("show_type")
    public int showType = SHOW_TYPE_LIVE;

    // 价格引导前端衔接
    public transient boolean isIgnorePriceDialog = false;

    public boolean isOvoAnchor() {
        // True if any one of three signals is set. For example, isOvo = 0, privilege = 0 and
        // privilegeOn = 2 still gives true.
        return isOvo == 1 || privilege > 0 || privilegeOn > 0;
    }

    /**
     * 是否属于语音主播
     */
    public boolean isAudioAnchor() {
        // Any value of 2 or more counts as audio. A value of 3 gives true here but false for both
        // isAudioOnly and isVideoOnly.
        return privilegeOn >= 2;
    }

    /**
     * 是否仅语音
     */
    public boolean isAudioOnly() {
        return privilegeOn == 2;
    }
    /**
     * 是否属于视频主播
     */
    public boolean isVideoOnly() {
        return privilegeOn == 1;
    }

    /**
     * privilegeOn > 0 为开启特权：音频(2) / 视频(1)
     */
    @SerializedName("privilege_on")
    public int privilegeOn;


    public boolean isBusy() {
        // Codes 2, 3 and 4 count as busy; offline (0) and online (1) do not.
        return status == ROOM_STATUS_ON_CALL
                || status == ROOM_STATUS_USER_CALL
                || status == ROOM_STATUS_ANCHOR_CALL;
    }

    public boolean isLive() {
        return isLive == 1;
    }

    /**
     * 是否已经打招呼
     *
     * @return true：已打招呼，false：没有打招呼
     */
    public boolean isSaidHi() {
        // Returns true as soon as any button has TYPE_IM; a null or empty list gives false.
        if (CollectionHelper.isNotNullAndEmpty(buttonConfigs)) {
            for (ButtonConfig config : buttonConfigs) {
                if (config.type == ButtonConfig.TYPE_IM) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置已打招呼
     */
    public void setSaidHi() {
        // Turns every ACCOST button into IM, so isSaidHi returns true afterwards if at least one
        // existed; with a null or empty list nothing changes.
        if (CollectionHelper.isNotNullAndEmpty(buttonConfigs)) {
            for (ButtonConfig config : buttonConfigs) {
                if (config.type == ButtonConfig.TYPE_ACCOST) {
                    config.type = ButtonConfig.TYPE_IM;
                }
            }
        }
    }

    /**
     * Only the first IM or ACCOST button is checked. For [LIVE, ACCOST(canFree 0), IM(canFree 1)]
     * the result is false.
     */
    public boolean isSayHiOrImFree() {
        if (CollectionHelper.isNotNullAndEmpty(buttonConfigs)) {
            for (ButtonConfig config : buttonConfigs) {
                if (config.type == ButtonConfig.TYPE_IM || config.type == ButtonConfig.TYPE_ACCOST) {
                    return config.canFree == 1;
                }
            }
        }
        return false;
    }


    /**
     * 打招呼或者私信是否展示，进入私信界面，隐藏标识
     */
    public void setSaidHiOfEntry() {
        // Clears only the entry flags; buttonConfigs is left unchanged, so isSaidHi is unaffected.
        isSayHiVisible = false;
        isSayHiFree = false;
    }

    /**
     * 是否可以免费
     */
    public boolean isFreeCompat(){
        // Free if the server says so, or the user holds cards that the anchor accepts, or the
        // anchor is live. With 3 cards, allowFreeCardOfAnchor = 0, canFree false and not live, the
        // result is false.
        return canFree || (freeCardCount > 0 && allowFreeCardOfAnchor > 0) || isLive();
    }

    /**
     * @return 聊天页面直播地址，播放协议为HDL且有HDL地址时返回HDL，否则返回RTMP
     */
    public String getLiveUrl() {
        // The protocol preference defaults to "hdl". HDL is used only when that preference is hdl
        // (in any letter case) and an HDL address exists; otherwise rtmpLiveUrl is returned, even
        // if it is null.
        String protocal = PreferenceUtils.instance().getString("live_play_protocol", "hdl");
        return !TextUtils.isEmpty(hdlLiveUrl) && "hdl".equalsIgnoreCase(protocal) ?
                hdlLiveUrl : rtmpLiveUrl;
    }

    @SerializedName("room_id")
    public long roomId;

    public OneVsOne(){}

    public OneVsOne(long roomId) {
        this.roomId = roomId;
    }

    public long getOrigin(){
        // With no author this falls back to 2, and getOriginId falls back to 0.
        return author == null ? 2L : author.getOrigin();
    }

    public String getOriginStr(){
        return String.valueOf(getOrigin());
    }

    public long getOriginId(){
        return author == null ? 0 : author.getOriginId();
    }

    public String getOriginIdStr(){
        return String.valueOf(getOriginId());
    }

    public String getStatId(){// user id
        return author == null ? "" : author.getStatId();
    }

    public String getAuthorName() {
        return author != null ? author.name : "";
    }

    public String getAuthorIntro() {
        return author != null ? author.intro : "";
    }
    public String getAuthorAvatar() {
        return author != null ? author.getAvatar() : "";
    }

    public String getStatusDescDivState(){
        // Offline rooms show the last-online text; every other status shows statusDesc.
        return status == ROOM_STATUS_OFFLINE ? lastOnlineDesc : statusDesc;
    }

    //将 anchor_1v1 中的主播信息拷贝到外层
    public void flatMapAnchorInfo(){
        // Copies seven fields from the nested object, overwriting them even with null or zero
        // values; status, roomId and the other fields are not copied. Does nothing when anchor_1v1
        // was absent.
        if(ovoAnchorInfo != null){
            this.freeDesc = ovoAnchorInfo.freeDesc;
            this.price = ovoAnchorInfo.price;
            this.authorExtras = ovoAnchorInfo.authorExtras;
            this.freeCardCount = ovoAnchorInfo.freeCardCount;
            this.showVideoUrl = ovoAnchorInfo.showVideoUrl;
            this.showVideoPreviewUrl = ovoAnchorInfo.showVideoPreviewUrl;
            this.canFree = ovoAnchorInfo.canFree;
        }
    }

    /**
     * Same type as the outer object, so Gson parses it recursively.
     */
    @SerializedName("anchor_1v1")
    public OneVsOne ovoAnchorInfo;


    public boolean isVideoVisible(){
        // 开关
        if(!PreferenceUtils.instance().getBoolean("1v1_on")) return false;
        return isVideoVisible;
    }

    public boolean isMessageVisible(){
        return isMessageVisible;
    }

    public boolean isSayHiVisible(){
        if(!PreferenceUtils.instance().getBoolean("1v1_on")) return false;
        return isSayHiVisible;
    }


    /**
     * A section is applied only when its key is present; missing sections keep their earlier
     * values. Inside a section, optInt returns 0 for missing keys, so a missing "show_call" hides
     * the video entry, while "show_chat" defaults to 1 and stays visible. A null config throws
     * inside the try, and the exception is caught and printed without changing any flag.
     */
    public void updateEntryConfig(JSONObject config){
        try {
            JSONObject callObj = config.optJSONObject("call");
            if(callObj != null){
                // 同框
                isVideoVisible = callObj.optInt("show_call") == 1;
                isVideoFree = callObj.optInt("can_free") == 1;
            }

            JSONObject chatObj = config.optJSONObject("chat");
            if(chatObj != null){
                // 私信
                isMessageVisible = chatObj.optInt("show_chat", 1) == 1;
                isMessageFree = chatObj.optInt("can_free") == 1;
            }

            JSONObject hitObj = config.optJSONObject("hit_on");
            if(hitObj != null){
                // 打招呼
                isSayHiVisible = hitObj.optInt("show_hit_on") == 1;
                isSayHiFree = hitObj.optInt("can_free") == 1;
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OneVsOne oneVsOne = (OneVsOne) o;

        // A null author never matches another object, even one with a null author; only the
        // identity check above makes such an instance equal to itself.
        return author != null && author.equals(oneVsOne.author);

    }

    @Override
    public int hashCode() {
        // Returns 0 for a null author, which stays consistent with equals because no null-author
        // pair is equal unless it is the same object.
        return author != null ? author.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "OneVsOne{" +
                "name=" + (author == null ? null : author.name) +
                "status=" + status +
                ", price=" + price +
                ", isOvo=" + isOvo +
                ", canFree=" + canFree +
                ", freeDesc='" + freeDesc + '\'' +
                '}';
    }

    //根据 'biz_type'返回，对应蒙层展示
    // 1acc 2im -1live 0default
    public static class ButtonConfig implements Serializable{
        public static final int TYPE_LIVE = -1;
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_ACCOST = 1;
        public static final int TYPE_IM = 2;
        /**
         * Gson fills type from "biz_type"; when the key is missing it stays TYPE_UNKNOWN. canFree
         * is read as free when it equals 1.
         */
        @SerializedName("biz_type")
        public int type = TYPE_UNKNOWN;
        @SerializedName("can_free")
        public int canFree;
    }
}

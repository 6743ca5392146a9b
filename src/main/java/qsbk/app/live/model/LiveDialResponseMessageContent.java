/*
 * Holds the fields of a dial response, each bound by Jackson to the short JSON key in its
 * @JsonProperty. A key missing from a message leaves its field at 0 or null.
 * LiveDialResponseMessage reads these fields through its getters.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveDialResponseMessageContent extends LiveCommonMessageContent {
    //连麦轮次Id
    @JsonProperty("i")
    public long roundId;

    //连麦用户ID
    @JsonProperty("a")
    public long userId;

    //连麦用户来源
    @JsonProperty("o")
    public long userSource;

    //主播ID
    @JsonProperty("c")
    public long anchorId;

    //主播来源
    @JsonProperty("s")
    public long anchorSource;
    //时长
    @JsonProperty("t")
    public long duration;

    //结束信息
    @JsonProperty("cd")
    public String closeDesc;

    //连麦状态
    @JsonProperty("p")
    public int type;

    //视频流地址
    @JsonProperty("y")
    public String push;

    //余额
    @JsonProperty("f")
    public long couponCount;

    /**
     * Read by LiveDialResponseMessage.getGiftCount.
     */
    @JsonProperty("g")
    public long giftCount;

    /**
     * Alert Type 的类型
     */
    @JsonProperty("b")
    public int alertType;

    /**
     * Text returned by getAlert.
     */
    @JsonProperty("z")
    public String content;

    /**
     * Returned by getHeartBeatStatus.
     */
    @JsonProperty("j")
    public int status;

    /**
     * Returned by getCallType.
     */
    @JsonProperty("d")
    public int callType;

    //分配给连麦人的频道
    @JsonProperty("l")
    public String micChannel;

    //分配的连麦主播id
    @JsonProperty("m")
    public int micAnchorId;

    //分配给连麦的用户id
    @JsonProperty("w")
    public int micUserId;

    @JsonProperty("n")
    public String userName;

    @JsonProperty("v")
    public String userAvatar;

    @JsonProperty("vf")
    public int userVip;

    @JsonProperty("e")
    public String anchorName;

    @JsonProperty("r")
    public String anchorAvatar;

    @JsonProperty("vt")
    public int anchorVip;

    @JsonProperty("vd")
    public int retweetUserVideo;

    /**
     * Keeps its snake_case name; getPushTrigger returns it.
     */
    @JsonProperty("pt")
    public int push_trigger;

}

/*
 * Wraps the content of a dial response and exposes its fields through named getters, several of
 * which rename the field they read, such as getDialStatus for type and getAlert for content. Every
 * getter reads m directly with no null check, so m must be set before any getter is called, or a
 * NullPointerException is thrown.
 */
package qsbk.app.live.model;

public class LiveDialResponseMessage extends LiveMessage {

    public LiveDialResponseMessage() {
        super();
    }

    public LiveDialResponseMessageContent m;

    public long getRoundId() {
        return m.roundId;
    }

    public long getDuration() {
        return m.duration;
    }

    public String getAlert() {
        return m.content;
    }

    public String getCloseDesc() {
        return m.closeDesc;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Returns the type field, which Jackson reads from key p.
     */
    public int getDialStatus() {
        return m.type;
    }

    public String getMicChannel() {
        return m.micChannel;
    }

    /**
     * Unlike the other ids these are int, matching the micAnchorId and micUserId fields.
     */
    public int getMicAnchorId(){
        return m.micAnchorId;
    }

    public int getMicUserId(){
        return m.micUserId;
    }

    /**
     * Returns the userId field, which Jackson reads from key a.
     */
    public long getUserSourceId() {
        return m.userId;
    }

    public long getUserSource() {
        return m.userSource;
    }

    public long getAnchorId() {
        return m.anchorId;
    }

    public long getAnchorSource() {
        return m.anchorSource;
    }

    /**
     * 获取余额
     */
    public long getCouponCount() {
        return m.couponCount;
    }

    public long getGiftCount(){
        return m.giftCount;
    }

    /**
     * 获取用户（发主播消息的用户）昵称
     */
    public String getUserSourceName() {
        return m.userName;
    }

    /**
     * 获取用户（发主播消息的用户）头像
     */
    public String getUserSourceAvatar() {
        return m.userAvatar;
    }

    /**
     * 获取主播昵称
     */
    public String getAnchorName() {
        return m.anchorName;
    }

    /**
     * 获取主播头像
     */
    public String getAnchorAvatar() {
        return m.anchorAvatar;
    }

    /**
     * 获取视频流地址
     */
    public String getLivePushUrl() {
        return m.push;
    }

    /**
     * 获取心跳包状态
     */
    public int getHeartBeatStatus() {
        return m.status;
    }

    /**
     * 获取Alert Type 类型
     */
    public int getAlertType() {
        return m.alertType;
    }

    /**
     * 获取呼叫类型
     */
    public int getCallType() {
        return m.callType;
    }

    public int getUserVip() {
        return m.userVip;
    }

    public int getAnchorVip() {
        return m.anchorVip;
    }

    public int getRetweetUserVideo() {
        return m.retweetUserVideo;
    }

    /**
     * Reads push_trigger, which Jackson maps from key pt.
     */
    public int getPushTrigger(){
        return m.push_trigger;
    }

}

package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.websocket.LiveMessageFactory;

/**
 * 直播间消息：每种消息类型的子类把内容放在 m 里，发送者在内容的 u 里。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveMessage extends LiveMessageBase {

    public static final int TYPE_ANCHOR_SUSPEND = 33;//主播暂时离开
    public static final int TYPE_ANCHOR_CONTINUE = 34;//主播回来了
    public static final int TYPE_MIC = 35;//连麦

    public LiveRedirect redirect;//点击跳转
    public long seq;//服务端回执序号，大于 0 的回执不再展示

    public LiveMessage() {
    }

    public LiveMessage(long userId, int messageType) {
        super(userId, messageType);
    }

    /** A system message (type 13) with the text, shown in the message list. */
    public static LiveMessage createSystemMessage(long userId, String text) {
        LiveSystemMessage message = new LiveSystemMessage();
        message.p = LiveMessageFactory.TYPE_SYSTEM;
        message.i = userId;
        message.t = System.currentTimeMillis();
        message.m = new LiveSystemMessage.LiveSystemMessageContent();
        message.m.c = text;
        return message;
    }

    /** The anchor's closing of the room (type 12): the room's screens stop the live on it. */
    public static LiveMessage createCloseMessage(long userId) {
        return new LiveMessage(userId, LiveMessageFactory.TYPE_CLOSE);
    }

    /** The anchor (userId) left the live for a while: a call, the app in the background. */
    public static LiveMessage createAnchorSuspendMessage(long userId) {
        return new LiveMessage(userId, TYPE_ANCHOR_SUSPEND);
    }

    /** The anchor is back after a suspension. */
    public static LiveMessage createAnchorContinueMessage(long userId) {
        return new LiveMessage(userId, TYPE_ANCHOR_CONTINUE);
    }

    /** A mic message of the status (1 invites) from the asking anchor to the user. */
    public static LiveMessage createMicMessage(String reqOrigin, int status, String reqNickId, String toOrigin, String toNickId) {
        return new LiveMicMessage(reqOrigin, status, reqNickId, toOrigin, toNickId);
    }

    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return null;
    }

    @JsonIgnore
    public long getSeqId() {
        return seq;
    }

    /** The message's text, null for messages without one. */
    @JsonIgnore
    public String getContent() {
        return null;
    }

    @JsonIgnore
    public LiveUser getUser() {
        LiveCommonMessageContent content = getLiveMessageContent();
        return content != null ? content.u : null;
    }

    @JsonIgnore
    public long getUserId() {
        LiveUser user = getUser();
        return user != null ? user.getOriginId() : i;
    }

    @JsonIgnore
    public User getConvertedUser() {
        LiveUser user = getUser();
        return user != null ? user.convertToUser() : null;
    }

    @JsonIgnore
    public long getChatEffectId() {
        return 0;
    }

    // Gifts

    /**
     * A gift to the user (originId, origin), count of them: the price of one (diamonds, or bag
     * coins when usingDiamond is 1) from the gift config; s and t name the receiver.
     */
    public static LiveGiftMsg createGiftMessage(long sendId, long giftId, long origin, long originId, long count, int usingDiamond, int isSendInCrystal) {
        GiftData gift = ConfigInfoUtil.instance().getGiftDataById(giftId);
        long price = gift == null ? 0 : usingDiamond == 0 ? gift.pr : gift.pp;
        return new LiveGiftMsg(sendId, 6, originId, origin, giftId, count, price);
    }

    /** One of the gift to everyone on an audio room's seats (type 56). */
    public static LiveGiftMsg createGiftSendAllMessage(long sendId, long giftId, int isSendInCrystal) {
        GiftData gift = ConfigInfoUtil.instance().getGiftDataById(giftId);
        return new LiveGiftMsg(sendId, 56, 0, 0, giftId, 1, gift == null ? 0 : gift.pr);
    }

    // PK

    /**
     * A PK message (type 111) of pkStatus: invite 1, cancel 2, accept 4, reject 5, end 12, random
     * match 17, its cancel 18, its accept 19 and reject 20; the initiator's and receiver's ids,
     * sources and rooms.
     */
    public static LiveMessage createPkMessage(int pkStatus, long initiatorId, long initiatorSource, long initiatorRoomId,
                                              long receiverId, long receiverSource, long receiverRoomId) {
        return new LivePkMessage(111, pkStatus, initiatorId, initiatorSource, initiatorRoomId, receiverId, receiverSource, receiverRoomId);
    }
}

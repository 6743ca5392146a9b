/*
 * Pk control message between anchors. The building constructor takes the local user id as sender,
 * fills initiator and receiver identity into a new content object and copies the shared round id
 * from LivePkConstant. The getters read that content back, returning 0 or an empty channel when it
 * is absent. getInitiator and getReceiver each return a fresh PkAnchor.
 */
package qsbk.app.live.model;

import qsbk.app.core.provider.UserInfoProviderHelper;

public class LivePkMessage extends LiveMessage {
    public LivePkMessageContent m;

    public LivePkMessage() {

    }

    public LivePkMessage(int messageType, int pkStatus, long initiatorId, long initiatorSource, long initiatorRoomId,
                         long receiverId, long receiverSource, long receiverRoomId) {
        super(UserInfoProviderHelper.getUserId(), messageType);
        this.m = new LivePkMessageContent();
        this.m.ps = pkStatus;
        this.m.ii = initiatorId;
        this.m.is = initiatorSource;
        this.m.ir = initiatorRoomId;
        this.m.ri = receiverId;
        this.m.rs = receiverSource;
        this.m.rr = receiverRoomId;
        // Reads the static round id at construction time, so a later change does not reach
        // messages already built.
        this.m.r = LivePkConstant.mPkRoundId;
    }

    @Override
    public LivePkMessageContent getLiveMessageContent() {
        return m;
    }

    public String getChannel() {
        return m != null ? m.c : "";
    }

    public int getPkStatus() {
        return m != null ? m.ps : 0;
    }

    /**
     * True only when both the initiator id and channel match the local user.
     */
    public boolean isInitiator() {
        return m != null && m.ii == UserInfoProviderHelper.getUserId() && m.is == UserInfoProviderHelper.getUserOrigin();
    }

    public PkAnchor getInitiator() {
        PkAnchor model = new PkAnchor();
        if (m != null) {
            model.AnchorSource = m.is;
            model.AnchorId = m.ii;
            model.Name = m.in;
            model.Avatar = m.ia;
            model.room_id = m.ir;
            model.mic_id = m.im;
        }
        return model;
    }

    /**
     * Name and avatar stay unset, since the content holds no receiver name or avatar.
     */
    public PkAnchor getReceiver() {
        PkAnchor model = new PkAnchor();
        if (m != null) {
            model.AnchorSource = m.rs;
            model.AnchorId = m.ri;
            model.room_id = m.rr;
            model.mic_id = m.rm;
        }
        return model;
    }

    public long getRoundId() {
        return m != null ? m.r : 0;
    }

    public int getPkLeftTime() {
        return m != null ? m.pl : 0;
    }

    /**
     * Defaults to 1, not 0, when content is missing.
     */
    public int getAnchorSeq() {
        return m != null ? m.cnt : 1;
    }

    /**
     * Raises the content's cnt by one; does nothing without content.
     */
    public void increaseAnchorSeq() {
        if (m != null) {
            m.cnt++;
        }
    }

    @Override
    public String toString() {
        return "LivePkMessage{" +
                "m=" + m +
                '}';
    }
}

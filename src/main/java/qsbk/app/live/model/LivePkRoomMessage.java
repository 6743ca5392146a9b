/*
 * Pk room state message read on both sides of a pk. Getters read the content m and fall back to 0,
 * an empty channel, or -1 for fog and blood timings when m or the nested fog object is missing.
 * Which side a host is on comes from matching its origin id and origin against the initiator or
 * receiver fields. isPkWin and getPkCoupon build on isInitiator, so any host that is not the
 * initiator, null included, is treated as the receiver.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class LivePkRoomMessage extends LiveMessage {
    public LivePkRoomMessageContent m;

    @Override
    public LivePkRoomMessageContent getLiveMessageContent() {
        return m;
    }

    public String getChannel() {
        return m != null ? m.c : "";
    }

    public int getPkStatus() {
        return m != null ? m.ps : 0;
    }

    /**
     * Both id and channel must match; a null host or content gives false.
     */
    public boolean isInitiator(User host) {
        return m != null && host != null && m.ii == host.getOriginId() && m.is == host.getOrigin();
    }

    public boolean isReceiver(User host) {
        return m != null && host != null && m.ri == host.getOriginId() && m.rs == host.getOrigin();
    }

    /**
     * Builds a fresh PkAnchor on each call; with null content every field keeps PkAnchor's
     * defaults.
     */
    public PkAnchor getInitiator() {
        PkAnchor model = new PkAnchor();
        if (m != null) {
            model.AnchorSource = m.is;
            model.AnchorId = m.ii;
            model.Name = m.in;
            model.Avatar = m.ia;
            model.room_id = m.ir;
            model.win_time = m.iw;
            model.mic_id = m.im;
            model.point = m.ip;
            model.visitor = m.iv;
            model.gift_rank = m.il;
        }
        return model;
    }

    public PkAnchor getReceiver() {
        PkAnchor model = new PkAnchor();
        if (m != null) {
            model.AnchorSource = m.rs;
            model.AnchorId = m.ri;
            model.Name = m.rn;
            model.Avatar = m.ra;
            model.room_id = m.rr;
            model.win_time = m.rw;
            model.mic_id = m.rm;
            model.point = m.rp;
            model.visitor = m.rv;
            model.gift_rank = m.rl;
        }
        return model;
    }

    public int getPkLeftTime() {
        return m != null ? m.pl : 0;
    }

    public int getPkResult() {
        return m != null ? m.pr : 0;
    }

    /**
     * Example: pr 2 with a receiver host gives true, with an initiator host false; pr 0 gives
     * false for both.
     */
    public boolean isPkWin(User temp) {
        return isInitiator(temp) ? getPkResult() == LivePkRoomMessageContent.PkResult.initiator_win : getPkResult() == LivePkRoomMessageContent.PkResult.receiver_win;
    }

    public int getPkRankRefreshType() {
        return m != null ? m.ty : 0;
    }

    /**
     * Rewrites the refresh type locally; ignored when content is null.
     */
    public void setPkRankRefreshType(int type) {
        if (m != null) {
            m.ty = type;
        }
    }

    public long getMvpUid() {
        return m != null ? m.vu : 0;
    }

    public long getMvpSource() {
        return m != null ? m.vs : 0;
    }

    /**
     * Returns -1, not 0, when content or its fog data is absent; the blood-time getters below do
     * the same.
     */
    public int getInitiatorFogTime() {
        return m != null && m.ift != null ? m.ift.ms : -1;
    }

    public int getReceiverFogTime() {
        return m != null && m.rft != null ? m.rft.ms : -1;
    }

    public int getInitiatorFogDisableTime() {
        return m != null && m.ift != null ? m.ift.ss : -1;
    }

    public int getReceiverFogDisableTime() {
        return m != null && m.rft != null ? m.rft.ss : -1;
    }

    public int getInitiatorBloodTime() {
        return m != null ? m.ict : -1;
    }

    public int getReceiverBloodTime() {
        return m != null ? m.rct : -1;
    }

    public long getRoundId() {
        return m != null ? m.r : 0;
    }

    /**
     * Example: a host matching ii and is gets icp; any other host, null included, gets rcp.
     */
    public int getPkCoupon(User host) {
        return isInitiator(host) ? getInitiatorCoupon() : getReceiverCoupon();
    }

    public int getInitiatorCoupon() {
        return m != null ? m.icp : 0;
    }

    public int getReceiverCoupon() {
        return m != null ? m.rcp : 0;
    }
}

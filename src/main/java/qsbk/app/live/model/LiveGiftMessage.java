package qsbk.app.live.model;

import qsbk.app.core.model.GiftData;

/**
 * A gift sent in the room (type 6): gift g, count c, sender u.
 */
public class LiveGiftMessage extends LiveMessage {
    public LiveGiftMessageContent m;

    @Override
    public LiveGiftMessageContent getLiveMessageContent() {
        return m;
    }

    public long getGiftId() {
        return m != null && m.g != null ? m.g.i : 0;
    }

    /** The sender's origin. */
    public long getOrigin() {
        LiveUser user = getUser();
        return user != null ? user.getOrigin() : o;
    }

    /** The receiver's id (createGiftMessage puts it in s). */
    public long getToId() {
        return m != null ? m.s : 0;
    }

    /** The PK erase bottle (a potion): it ends the punishment of the anchor it is sent to. */
    public boolean isPkMagicGift() {
        return getGiftId() == GiftData.ID_PK_ERASE_BOTTLE;
    }

    public int getComboCount() {
        return m != null ? m.c : 0;
    }

    /** The mic/PK round the gift was sent in (r). */
    public long getRoundId() {
        return m != null ? m.r : 0;
    }

    /** The lucky gift's reward (a). */
    public int getLuckyReward() {
        return m != null ? m.a : 0;
    }
}

/*
 * Result message for a crystal game round, giving the round id, a double flag, the gift list and
 * two send lists, with A taken from t and B from t2. Every getter returns 0, false or null when no
 * content was parsed.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class LiveGameCrystalResultMessage extends LiveMessage {
    public LiveGameCrystalResultMessageContent m;

    @Override
    @JsonIgnore
    public LiveGameCrystalResultMessageContent getLiveMessageContent() {
        return m;
    }

    public long getRoundId() {
        return m != null ? m.r : 0;
    }

    /**
     * True only when d is exactly 1; a value of 0 or 2, or an absent value, gives false.
     */
    public boolean hasDoubleCard() {
        return m != null && m.d == 1;
    }

    public List<LiveGameCrystalResultMessageContent.LiveGameCrystalGift> getGiftList() {
        return m != null ? m.g : null;
    }

    public List<LiveGameCrystalResultMessageContent.LiveGameCrystalSend> getGiftSendItemsOfA() {
        return m != null ? m.t : null;
    }

    public List<LiveGameCrystalResultMessageContent.LiveGameCrystalSend> getGiftSendItemsOfB() {
        return m != null ? m.t2 : null;
    }
}

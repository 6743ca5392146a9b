/*
 * Bet update message for a crystal game round; each getter returns 0, or null for the avatar, when
 * no content was parsed.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import qsbk.app.core.utils.ConfigInfoUtil;

public class LiveGameCrystalBetUpdateMessage extends LiveMessage {
    public LiveGameCrystalBetUpdateMessageContent m;

    @Override
    @JsonIgnore
    public LiveGameCrystalBetUpdateMessageContent getLiveMessageContent() {
        return m;
    }

    public long getRoundId() {
        return m != null ? m.r : 0;
    }

    public int getCount() {
        return m != null ? m.c : 0;
    }

    public int getBoxItemIndex() {
        return m != null ? m.i : 0;
    }

    /**
     * Passes the content's template t and path a to ConfigInfoUtil.templateReplace to build the
     * avatar address.
     */
    public String getAvatar() {
        return m != null ? ConfigInfoUtil.templateReplace(m.t, m.a) : null;
    }
}

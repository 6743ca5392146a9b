/*
 * Best-bet message for a crystal game round; its getters return 0 and null when no content was
 * parsed.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class LiveGameCrystalBestBetMessage extends LiveMessage {
    public LiveGameCrystalBestBetMessageContent m;

    @Override
    @JsonIgnore
    public LiveGameCrystalBestBetMessageContent getLiveMessageContent() {
        return m;
    }

    public long getRoundId() {
        return m != null ? m.r : 0;
    }

    public List<LiveGameCrystalBestBetMessageContent.LiveGameCrystalBestBetItem> getResult() {
        return m != null ? m.l : null;
    }
}

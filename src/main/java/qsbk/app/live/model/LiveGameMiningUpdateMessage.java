package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** A mine cell dug by someone in the room (type 222). */
public class LiveGameMiningUpdateMessage extends LiveGameMessage {
    public LiveGameMiningUpdateMessageContent m;

    @Override
    @JsonIgnore
    public LiveGameMiningUpdateMessageContent getLiveMessageContent() {
        return m;
    }
}

package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** A game message of the room (types 42-47, 49, 153, 159, 222): its game g and round r; subclasses carry the content. */
public class LiveGameMessage extends LiveMessage {
    public long g;
    public long r;

    @Override
    @JsonIgnore
    public LiveGameMessageContent getLiveMessageContent() {
        return null;
    }

    public long getGameId() {
        return g;
    }

    public long getGameRoundId() {
        return r;
    }
}

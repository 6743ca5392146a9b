package qsbk.app.live.model;

import java.util.List;

/** A betting game's state (type 42): the sides with their bets. */
public class LiveGameDataMessage extends LiveGameMessage {
    public List<GameRole> d2;

    public List<GameRole> getGameRoleBetData() {
        return d2;
    }
}

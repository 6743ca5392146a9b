package qsbk.app.live.model;

import java.io.Serializable;

/** A side of a betting game: its id, the bets on it in all (t) and the viewer's own (m). */
public class GameRole implements Serializable {
    public long i;
    public long t;
    public long m;

    public long getMeBet() {
        return m;
    }
}

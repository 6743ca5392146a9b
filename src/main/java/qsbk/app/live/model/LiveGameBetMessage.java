package qsbk.app.live.model;

/** A betting game's round result for the viewer (type 47): what the viewer won (w). */
public class LiveGameBetMessage extends LiveGameMessage {
    public long w;

    public long getWinNum() {
        return w;
    }
}

package qsbk.app.live.model;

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

    public int getComboCount() {
        return m != null ? m.c : 0;
    }
}

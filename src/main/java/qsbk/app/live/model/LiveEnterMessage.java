package qsbk.app.live.model;

/**
 * A user entered the room.
 */
public class LiveEnterMessage extends LiveMessage {
    public LiveEnterMessageContent m;

    @Override
    public LiveEnterMessageContent getLiveMessageContent() {
        return m;
    }
}

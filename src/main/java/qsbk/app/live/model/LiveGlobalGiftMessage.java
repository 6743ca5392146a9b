package qsbk.app.live.model;

/**
 * A gift announced to every room (the global gift banner): the banner's text is in m.c.
 */
public class LiveGlobalGiftMessage extends LiveMessage {
    public LiveSystemMessage.LiveSystemMessageContent m;

    @Override
    public LiveSystemMessage.LiveSystemMessageContent getLiveMessageContent() {
        return m;
    }

    @Override
    public String getContent() {
        return m != null ? m.c : null;
    }
}

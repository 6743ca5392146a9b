/*
 * Comment message that carries its text and a chat effect id in its content.
 */
package qsbk.app.live.model;

public class LiveCommentMessage extends LiveMessage {

    public LiveCommentMessageContent m;

    public LiveCommentMessage() {
    }

    /**
     * Builds the content object so that getContent and getChatEffectId return the given text and
     * effect id.
     */
    public LiveCommentMessage(long messageid, int type, String content, long chatEffectId) {
        super(messageid, type);

        this.m = new LiveCommentMessageContent();
        this.m.c = content;
        this.m.e = chatEffectId;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Falls back to the base class value when no content was parsed.
     */
    @Override
    public long getChatEffectId() {
        return m != null ? m.e : super.getChatEffectId();
    }

    @Override
    public String getContent() {
        return m != null ? m.c : null;
    }
}

/*
 * Wish animation message that exposes its m field as its live message content.
 */
package qsbk.app.live.model;

public class LiveWishAnimMessage extends LiveMessage {
    public LiveCommonMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}

package qsbk.app.live.model;

/**
 * 进场消息（p = 4）。
 */
public class LiveEnterMessage extends LiveMessage {

    public LiveEnterMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}

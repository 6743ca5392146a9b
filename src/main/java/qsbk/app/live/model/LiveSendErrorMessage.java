package qsbk.app.live.model;

/**
 * Send error (type 9): the server refused the client message with id d; m carries the code and text.
 */
public class LiveSendErrorMessage extends LiveMessage {
    public LiveSendErrorMessageContent m;

    @Override
    public LiveSendErrorMessageContent getLiveMessageContent() {
        return m;
    }

    public int getErrorCode() {
        return m != null ? m.e : 0;
    }

    @Override
    public String getContent() {
        return m != null ? m.c : null;
    }

    public static class LiveSendErrorMessageContent extends LiveCommonMessageContent {
        public int e;//错误码
        public String c;//错误提示
    }
}

package qsbk.app.live.model;

/**
 * The one-to-one call's game message (type 124): whether the call's game button is enabled, and
 * its text for the message list.
 */
public class LiveOVOGameResponseMessage extends LiveMessage {
    public Content m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    @Override
    public String getContent() {
        return m != null ? m.c : null;
    }

    public boolean isOneVsOneEnable() {
        return m != null && m.e == 1;
    }

    public static class Content extends LiveCommonMessageContent {
        public int e;//1 开启
        public String c;//消息文本
    }
}

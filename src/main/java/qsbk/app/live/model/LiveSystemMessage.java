package qsbk.app.live.model;

/**
 * System message (types 13 and 55): a text shown in the room's message list, or in a dialog for
 * the popup type.
 */
public class LiveSystemMessage extends LiveMessage {
    public LiveSystemMessageContent m;

    @Override
    public LiveSystemMessageContent getLiveMessageContent() {
        return m;
    }

    @Override
    public String getContent() {
        return m != null ? m.c : null;
    }

    public boolean isNormalType() {
        return m == null || m.s == 0;
    }

    public boolean isPopupWindowType() {
        return m != null && m.s == 1;
    }

    public static class LiveSystemMessageContent extends LiveCommonMessageContent {
        public String c;//消息文本
        public int s;//展示方式：0 消息列表，1 弹窗
    }
}

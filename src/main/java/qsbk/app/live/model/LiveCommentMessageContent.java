package qsbk.app.live.model;

public class LiveCommentMessageContent extends LiveCommonMessageContent {
    public String c;//评论文本
    public long e;//聊天气泡特效 id
}

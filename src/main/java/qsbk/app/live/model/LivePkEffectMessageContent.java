package qsbk.app.live.model;

public class LivePkEffectMessageContent extends LiveCommonMessageContent {
    public int s;//特效类型：1 首个礼物，2 MVP
    public long tr;//直播间 id
    public long d;//送礼用户 id
    public long o;//送礼用户渠道
}

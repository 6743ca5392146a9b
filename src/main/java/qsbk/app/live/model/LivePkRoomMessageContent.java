package qsbk.app.live.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class LivePkRoomMessageContent extends LiveCommonMessageContent {
    public int ps;//主播端状态
    public String c;//主播端频道
    public long ii;//pk发出者用户ID
    public long is;//pk发出者渠道
    public String in;//pk发出者昵称
    public String ia;//pk发出者头像
    public long ir;//pk发出者直播间ID
    /**
     * Passed through as gift_rank without a copy; may be null.
     */
    public List<LiveOnlineUser> il;//发出方礼物榜
    public long iw;//连胜数
    public long ip;//发出方积分
    public long iv;//人气
    public int im;//麦位id
    public long ri;//pk接收者用户ID
    public long rs;//pk接收者渠道
    public String rn;//pk接收者昵称
    public String ra;//pk接收者头像
    public long rr;//pk接收者直播间ID
    public long rw;//接收方连胜数
    public List<LiveOnlineUser> rl;//接收方礼物榜
    public long rp;//接收方积分
    public long rv;//接收方人气
    public int rm;//麦位ID
    public int pl;//剩余时间
    /**
     * PkResult has source retention, so values outside 0, 1 and 2 are not rejected at runtime.
     */
    public @PkResult
    int pr;//结果
    //PK排行榜刷新类型
    public int ty;
    public long r;//pk轮次id
    public long vu;//MVP用户ID
    public long vs;//MVP用户渠道
    public FogTime ift;//发出方迷雾时间
    public FogTime rft;//接收方迷雾时间
    public int ict;//发出方血条时间
    public int rct;//接收方血条时间
    public int icp;
    public int rcp;

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing content.
     */
    public class FogTime {
        public int ms;//迷雾时间
        public int ss;//迷雾禁用时间
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PkResult {
        int none = 0;
        int initiator_win = 1;
        int receiver_win = 2;
    }
}

/*
 * Body of a pk control message: initiator and receiver id, channel, room and mic fields, plus
 * status, round id, remaining time, cd and cnt. LivePkMessage fills and reads these fields; cnt is
 * what getAnchorSeq returns and increaseAnchorSeq raises.
 */
package qsbk.app.live.model;

public class LivePkMessageContent extends LiveCommonMessageContent {
    public int ps;//主播端PK状态
    public String c;//主播端频道
    public long ii;//pk发起人uid
    public long is;//pk发起人渠道
    public String in;//pk发起人昵称
    public String ia;//pk发起人头像
    public long ir;//pk发起人直播间ID
    public int im;//麦位id
    public long ri;//pk接受人uid
    public long rs;//pk接受人渠道
    public long rr;//pk接受人直播间ID
    public int rm;//麦位id
    public long r;//pk轮次id
    public int cd;
    public int pl;//pk剩余时间
    public int cnt;

    /**
     * Lists every field; LivePkMessage.toString embeds this output.
     */
    @Override
    public String toString() {
        return "LivePkMessageContent{" +
                "ps=" + ps +
                ", c='" + c + '\'' +
                ", ii=" + ii +
                ", is=" + is +
                ", ir=" + ir +
                ", im=" + im +
                ", in='" + in + '\'' +
                ", ia='" + ia + '\'' +
                ", ri=" + ri +
                ", rs=" + rs +
                ", rr=" + rr +
                ", rm=" + rm +
                ", r=" + r +
                ", cd=" + cd +
                ", pl=" + pl +
                ", cnt=" + cnt +
                '}';
    }
}

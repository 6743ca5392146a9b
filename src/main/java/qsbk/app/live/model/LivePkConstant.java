/*
 * Integer codes for pk messages, plus the current round id. The anchor-side status codes run from
 * 1 to 14 with -253 as the error, and the random-match codes continue from 15 to 21. The
 * effect-type codes 1 and 2 overlap the status codes, so what a value means depends on which field
 * carries it.
 */
package qsbk.app.live.model;

public class LivePkConstant {
    ///////////////////////////////////////////主播端相关消息类型///////////////////////////////////////////////////////////
    //pk错误
    public static final int PK_ERROR = -253;
    //1-1在播主播发出pk邀请消息
    public static final int PK_OPT_INIT_LAUNCH = 1;
    //1-2在播主播取消pk邀请消息
    public static final int PK_OPT_INIT_DIAL_CANCEL = 2;
    //1-3在播主播pk邀请超时
    public static final int PK_OPT_INIT_DIAL_TIMEOUT = 3;
    //2-1在播主播收到主播端pk邀请消息并同意
    public static final int PK_OPT_RECE_ACCEPT = 4;
    //2-2在播主播收到主播端pk邀请消息并拒绝
    public static final int PK_OPT_RECE_REJECT = 5;
    //3-1pk展示开始
    public static final int PK_ROOM_SHOW_BEGIN = 6;
    //3-2pk最后阶段
    public static final int PK_ROOM_LAST_GASP = 7;
    //3-3pk展示结束
    public static final int PK_ROOM_SHOW_END = 8;
    //3-4惩罚阶段开始
    public static final int PK_ROOM_PUNISH_BEGIN = 9;
    //3-5惩罚阶段结束
    public static final int PK_ROOM_PUNISH_END = 10;
    //3-6保持pk界面
    public static final int PK_ROOM_KEEP_UI = 11;
    //3-7关闭pk
    public static final int PK_OPT_CLOSE = 12;
    //3-8迷雾更新
    public static final int PK_FOG_UPDATE = 13;
    //3-9血条更新
    public static final int PK_BLOOD_UPDATE = 14;

    ///////////////////////////////////////////用户端相关消息类型///////////////////////////////////////////////////////////
    //pk特效消息type
    public static final int PK_EFFECT_FIRST_GIFT = 1;//超级压制首礼物
    /**
     * Effect types form their own range starting again at 1.
     */
    public static final int PK_EFFECT_MVP = 2;//超级压制MVP礼物

    //pk消息common type
    public static final int PK_RANDOM_MATCH = 15;//随机pk匹配
    /**
     * Random-match codes start at 15 so they do not clash with status codes 1 to 14.
     */
    public static final int PK_RANDOM_MATCH_CANCEL = 16;//取消随机pk匹配
    public static final int PK_DIAL_RANDOM_MATCH = 17;//拨打随机pk匹配
    public static final int PK_DIAL_RANDOM_MATCH_CANCEL = 18;//取消拨打随机pk匹配
    public static final int PK_RANDOM_INVITEE_ACCEPT = 19;//接受随机pk被邀请
    public static final int PK_RANDOM_INVITEE_REJECT = 20;//拒绝随机pk被邀请
    public static final int PK_RANDOM_MATCH_STEP = 21;// 自动匹配流程

    /**
     * Shared mutable round id; LivePkMessage's building constructor copies it into each new
     * message, so it must be set before such a message is built.
     */
    public static long mPkRoundId;
}

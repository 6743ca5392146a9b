package qsbk.app.live.model;

/**
 * 直播麦位信息
 */
public class LiveMicMessageContent extends LiveCommonMessageContent {
    //消息体业务定义字段
    public int o;//用户渠道
    public String c;//用户频道
    public long i;//麦位id
    /**
     * Fields n, a, d and l only matter while this seat is open.
     */
    public long s;//麦位当前状态，0 关闭 1打开
    public String n;//如果已开启，麦位用户昵称
    public String a;//如果已开启，麦位用户头像
    public String d;//如果已开启，麦位用户描述
    public int l;//如果已开启，麦位用户等级
    public boolean f;//麦位是否已开启
}

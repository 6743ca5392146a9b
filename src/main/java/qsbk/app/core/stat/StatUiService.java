package qsbk.app.core.stat;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;

/**
 * UI 相关统计接口定义。
 */
@Deprecated
public interface StatUiService {

    /*
     * 列表下拉刷新和加载更多
     */

    /**
     * 记录事件：下拉刷新
     * @param entry 列表的入口页面
     */
    void onRefreshEvent(String entry);

    /**
     * 记录事件：上拉加载
     * @param entry 列表的入口页面
     */
    void onLoadMoreEvent(String entry);

    /**
     * 记录事件：banner
     * @param banner banner view
     * @param modules modules list
     */
    void trackBanner(View banner, List<String> modules);

    /*
     * 设置页面名称
     */

    /**
     * 设置Activity名字
     * @param pageName 页面名称
     */
    void setPageName(Activity owner, String pageName);

    /**
     * 设置页面变量
     * @param variables JSONObject
     */
    void setPageVariable(Activity owner, JSONObject variables);


    /*
     * 支付相关
     */

    /**
     * 记录事件：充值
     */
    void onPayEvent(String key, float value, long cur_gold, String status,
                           String payType, String from);

    /**
     * 记录事件：购买vip
     */
    void onVipPayEvent(String key, float value, int duration, String status,
                              String payType,String channel);

    /*
     * 私信(单聊)
     */

    /**
     * 记录事件：发送私信
     */
    void onSendIMMessageEvent(User to_user, String entry, String source);

    /**
     * 记录事件：通话评分
     */
    void onCallGradeEvent(User target, boolean isAudio,
                             long videoId,int grade, int cur_gold, String tag);

    /**
     * 记录事件：通话关闭
     */
    void onCallCloseEvent(User target,
                                       boolean isAudio, long videoId, long callTime, long audioElapseTime);

    /**
     * 记录事件：通话状态
     */
    void onCallStateEvent(User user, boolean initiative,
            long videoId, String isAudio, long callTime,
            String sourceEntry, boolean anonymous, boolean secert);
    /*
     * 加关注
     */

    /**
     * 记录加关注事件
     */
    void onFollowEvent(User targetUser, String source);

    /**
     * 记录事件：点击个人头像
     */
    void onUserClickEvent(User targetUser, String src);

    /*
     * 礼物
     */

    /**
     * 记录事件：送礼物
     */
    void onSendGiftEvent(User to_user, long entry, GiftData giftId,
                                      String giftData);

    /*
     * 描述：图片
     */

    /**
     * 记录事件：图片展示
     */
    void onImageShowEvent(Object pos, String src);

    /**
     * 记录事件：大图查看
     */
    void onImageViewedEvent(Object touid, int pos, String src);

    /*
     * 描述：视频
     */

    /**
     * 记录事件：视频展示
     */
    void onVideoShowEvent(Object pos, String src);

    /**
     * 记录事件：点击视频
     */
    void onVideoClickEvent(Object pos, String src);

    /**
     * 记录事件：播放视频
     */
    void onVideoPlayEvent(Object duration, float elapseTime, int type, String evtid);

    /**
     * 记录事件：人物曝光
     */
    void onUserShowEvent(User targetId, String time);

    /**
     * 记录事件：个人主页
     */
    void onUserPageEvent(User touid, long stat_source);

    /**
     * 主页相册    图片序号
     */
    void onUserPageGalleryEvent(User touid,int pos);

    /*
     * 描述：直播
     */

    /**
     * 记录事件：直播间连接成功
     */
    void onLiveRoomWebSocketConnectedEvent(User user, long onlineTime, String page);

    /**
     * 直播间停留时长
     */
    void onLiveRoomDurationEvent(User user, long broadcast_time, String ref,
                                             long vid, long uid, String fromPage, int duration, int from);

    /**
     * 直播分享
     */
    void onLiveRoomShareEvent(User user, long share_channel, String ref,
                                          long status, String fromPage);

    /**
     * 直播间发言
     */
    void onLiveRoomSendMessageEvent(User user, long ref, String src,
                                                 long diamonds, String status, int counts, boolean src2);

    /**
     * 直播间送礼物
     */
    void onLiveRoomSendGiftEvent(User user, long touid, long diamonds, String src,
                                             long counts, GiftData data);

    /**
     * 直播间游戏下注
     */
    void onLiveRoomGameBetPoint(User user, long channelId, long gameId,
                                            long diamonds, long cur_gold);
    /**
     * 直播间游戏获奖
     */
    void onLiveRoomGameGetPoint(User user, long channelId, long gameId,
                                            long diamonds, long cur_gold);

    /**
     * 语音房上麦时长
     */
    void onAudioRoomMicDurationEvent(User user, long channelId, int micId,
                                                  long intervalTime);

    /**
     * 语音房聊天时长
     */
    void onAudioRoomTalkDurationEvent(User user, long channelId, int engaged,
                                                   long intervalTime);

    /**
     * 语音房申请上麦
     */
    void onAudioRoomRequestMicEvent(User to_user,long
    		 source);

}

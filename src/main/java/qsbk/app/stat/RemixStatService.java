/*
 * Merges every StatService call into one entry point and passes each call on, in list order, to a
 * set of concrete reporters; the constructor currently adds one DataRangersStat. Plain onEvent
 * calls are split by the "mobile_" prefix: prefixed events go only to DataRangersStat, and all
 * others only to the other services. Typed callbacks reach every service unfiltered. getDeviceId
 * returns the first non-empty id. init should come first, because that is where each reporter sets
 * itself up, for example by starting AppLog.
 */
package qsbk.app.stat;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.stat.StatService;
import qsbk.app.core.stat.StatServiceHelper;

/**
 * 统计数据汇总
 */
public class RemixStatService implements StatService {
    private static final String TAG = "RemixStatService";
    /**
     * Filled only in the constructor; its order sets the call order and which service wins in
     * getDeviceId.
     */
    private final List<StatService> mStatServices = new ArrayList<>();//实际的统计数据上报service

    /**
     * The holder class is initialised on first access, so the JVM creates INSTANCE once, the first
     * time this runs.
     */
    public static RemixStatService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RemixStatService() {
        // Built directly, so its init flag and user state are separate from
        // DataRangersStat.sDataRangersStat.
        mStatServices.add(new DataRangersStat());//字节跳动统计
    }

    @Override
    public void init(Application app, String channel) {
        for (StatService ss : mStatServices) {
            ss.init(app, channel);
        }
    }

    @Override
    public void onEvent(final String event) {
        // event must be non-null, because startsWith is called on it for every service.
        for (StatService ss : mStatServices) {
            if (ss instanceof DataRangersStat) {//上报的是数据雷达的统计项目
                // For example, "mobile_live_speak_click" reaches DataRangersStat. An unprefixed
                // event such as "share_click" is only logged here, and with the current list
                // nothing sends it.
                if (event.startsWith("mobile_")) {//带有mobile前缀
                    ss.onEvent(event);
                } else {
                    StatServiceHelper.d(TAG, "onEvent: DataRangersStatService ignore event(%s)", event);
                }
            } else {
                if (event.startsWith("mobile_")) {
                    StatServiceHelper.d(TAG, "onEvent: Not DataRangersStatService ignore event(%s)", event);
                } else {//非数据雷达统计
                    ss.onEvent(event);
                }
            }
        }
    }

    @Override
    public void onEvent(final String event, final JSONObject eventExtMap) {
        // Same prefix routing as the single-argument overload; the JSON extras are passed on
        // unchanged.
        for (StatService ss : mStatServices) {
            if (ss instanceof DataRangersStat) {//上报的是数据雷达的统计项目
                if (event.startsWith("mobile_")) {//带有mobile前缀
                    ss.onEvent(event, eventExtMap);
                } else {
                    StatServiceHelper.d(TAG, "onEvent: DataRangersStatService ignore event(%s)", event);
                }
            } else {
                if (event.startsWith("mobile_")) {
                    StatServiceHelper.d(TAG, "onEvent: Not DataRangersStatService ignore event(%s)", event);
                } else {//非数据雷达统计
                    ss.onEvent(event, eventExtMap);
                }
            }
        }
    }

    @Override
    public void setUser(User user) {
        for (StatService ss : mStatServices) {
            ss.setUser(user);
        }
    }

    @Override
    public void clearUser() {
        for (StatService ss : mStatServices) {
            ss.clearUser();
        }
    }

    @Override
    public String getDeviceId() {
        // Asks services in list order and stops at the first non-empty id. If every service
        // returns null or "", the result is "" and never null.
        String deviceId = null;
        for (StatService ss : mStatServices) {
            deviceId = ss.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                break;
            }
        }
        return TextUtils.isEmpty(deviceId) ? "" : deviceId;
    }

    @Override
    public void setPageName(Activity activity, String pageName) {
        // DataRangersStat takes its page and UI hook implementations from NoopStatUiService.
        for (StatService ss : mStatServices) {
            ss.setPageName(activity, pageName);
        }
    }


    @Override
    public void setPageVariable(Activity activity, JSONObject variables) {
        for (StatService ss : mStatServices) {
            ss.setPageVariable(activity, variables);
        }
    }

    @Override
    public void trackBanner(View target, List<String> bannerList) {
        for (StatService ss : mStatServices) {
            ss.trackBanner(target, bannerList);
        }
    }

    @Override
    public void onFollowEvent(User followedUser, String followOrigin) {
        // Typed callbacks skip the prefix routing. DataRangersStat builds its "mobile_" event
        // names itself and calls its own onEvent, so those events never go back through this
        // class.
        for (StatService ss : mStatServices) {
            ss.onFollowEvent(followedUser, followOrigin);
        }
    }


    @Override
    public void onUserPageEvent(User user, long remixUid) {
        for (StatService ss : mStatServices) {
            ss.onUserPageEvent(user, remixUid);
        }
    }

    @Override
    public void onUserPageGalleryEvent(User user, int position) {
        for (StatService ss : mStatServices) {
            ss.onUserPageGalleryEvent(user, position);
        }
    }

    @Override
    public void onPayEvent(String payType, float price, long count, String priceTitle, String priceType, String origin) {
        for (StatService ss : mStatServices) {
            ss.onPayEvent(payType, price, count, priceTitle, priceType, origin);
        }
    }

    @Override
    public void onVipPayEvent(String vipLevelName, float price, int buyMonths, String buyType, String payType, String origin) {
        for (StatService ss : mStatServices) {
            ss.onVipPayEvent(vipLevelName, price, buyMonths, buyType, payType, origin);
        }
    }

    @Override
    public void onLiveRoomWebSocketConnectedEvent(User user, long pUid, String eventName) {
        for (StatService ss : mStatServices) {
            ss.onLiveRoomWebSocketConnectedEvent(user, pUid, eventName);
        }
    }

    @Override
    public void onLiveRoomSendMessageEvent(User anchor, long roomId, String roomType, long msgTime, String message, int showType, boolean isKeyboardShown) {
        // DataRangersStat ignores msgTime and sends only room, anchor, message type and content
        // attributes.
        for (StatService ss : mStatServices) {
            ss.onLiveRoomSendMessageEvent(anchor, roomId, roomType, msgTime, message, showType, isKeyboardShown);
        }
    }

    @Override
    public void onLiveRoomShareEvent(User user, long roomId, String roomType, long shareTime, String platform) {
        for (StatService ss : mStatServices) {
            ss.onLiveRoomShareEvent(user, roomId, roomType, shareTime, platform);
        }
    }

    @Override
    public void onLiveRoomDurationEvent(User anchor, long roomId, String roomType, long roomEnterTime, long stayDur, String originCategory, int enterRoomCount, int pullStreamCount) {
        // stayDur is expected in milliseconds; DataRangersStat reports it as seconds.
        for (StatService ss : mStatServices) {
            ss.onLiveRoomDurationEvent(anchor, roomId, roomType, roomEnterTime, stayDur, originCategory, enterRoomCount, pullStreamCount);
        }
    }

    @Override
    public void onLiveRoomSendGiftEvent(User anchor, long roomId, long pUid, String roomType, long sendCount, GiftData giftData) {
        // DataRangersStat ignores sendCount and reports through LiveStat.statGiftSend.
        for (StatService ss : mStatServices) {
            ss.onLiveRoomSendGiftEvent(anchor, roomId, pUid, roomType, sendCount, giftData);
        }
    }

    @Override
    public void onLiveRoomGameBetPoint(User anchor, long roomId, long oUid, long betCount, long betAmount) {
        for (StatService ss : mStatServices) {
            ss.onLiveRoomGameBetPoint(anchor, roomId, oUid, betCount, betAmount);
        }
    }

    @Override
    public void onLiveRoomGameGetPoint(User anchor, long roomId, long oUid, long roomEnterTime, long watchMillis) {
        for (StatService ss : mStatServices) {
            ss.onLiveRoomGameGetPoint(anchor, roomId, oUid, roomEnterTime, watchMillis);
        }
    }

    @Override
    public void onAudioRoomRequestMicEvent(User anchor, long roomId) {
        for (StatService ss : mStatServices) {
            ss.onAudioRoomRequestMicEvent(anchor, roomId);
        }
    }

    @Override
    public void onAudioRoomMicDurationEvent(User anchor, long roomId, int oUid, long attachmentlinkDur) {
        for (StatService ss : mStatServices) {
            ss.onAudioRoomMicDurationEvent(anchor, roomId, oUid, attachmentlinkDur);
        }
    }

    @Override
    public void onAudioRoomTalkDurationEvent(User anchor, long roomId, int oUid, long dur) {
        for (StatService ss : mStatServices) {
            ss.onAudioRoomTalkDurationEvent(anchor, roomId, oUid, dur);
        }
    }

    @Override
    public void onVideoShowEvent(Object videoEntity, String origin) {
        for (StatService ss : mStatServices) {
            ss.onVideoShowEvent(videoEntity, origin);
        }
    }

    @Override
    public void onVideoClickEvent(Object videoEntity, String origin) {
        for (StatService ss : mStatServices) {
            ss.onVideoClickEvent(videoEntity, origin);
        }
    }

    @Override
    public void onVideoPlayEvent(Object object, float progress, int duration, String origin) {
        for (StatService ss : mStatServices) {
            ss.onVideoPlayEvent(object, progress, duration, origin);
        }
    }


    @Override
    public void onSendGiftEvent(User user, long giftCount, GiftData giftData, String sendOrigin) {
        // Passed on as received; DataRangersStat names this argument giftId and passes it to
        // LiveStat.statGiftSend, and it only reports the "video" and "1v1" origins.
        for (StatService ss : mStatServices) {
            ss.onSendGiftEvent(user, giftCount, giftData, sendOrigin);
        }
    }

    @Override
    public void onSendIMMessageEvent(User user, String peerId, String messageType) {
        for (StatService ss : mStatServices) {
            ss.onSendIMMessageEvent(user, peerId, messageType);
        }
    }

    @Override
    public void onCallStateEvent(User user, boolean isOutgoing, long myUid, String callType, long endUid, String endCallStatus, boolean isSupport1V1, boolean isOnline) {
        for (StatService ss : mStatServices) {
            ss.onCallStateEvent(user, isOutgoing, myUid, callType, endUid, endCallStatus, isSupport1V1, isOnline);
        }
    }

    @Override
    public void onCallCloseEvent(User user, boolean b, long uid, long callDur, long endPoint) {
        for (StatService ss : mStatServices) {
            ss.onCallCloseEvent(user, b, uid, callDur, endPoint);
        }
    }

    @Override
    public void onCallGradeEvent(User user, boolean b, long uid, int gradeNum, int gradeNumStar, String s) {
        for (StatService ss : mStatServices) {
            ss.onCallGradeEvent(user, b, uid, gradeNum, gradeNumStar, s);
        }
    }


    @Override
    public void onImageShowEvent(Object target, String imgId) {
        for (StatService ss : mStatServices) {
            ss.onImageShowEvent(target, imgId);
        }
    }

    @Override
    public void onImageViewedEvent(Object target, int index, String imgId) {
        for (StatService ss : mStatServices) {
            ss.onImageViewedEvent(target, index, imgId);
        }
    }

    @Override
    public void onUserShowEvent(User user, String origin) {
        for (StatService ss : mStatServices) {
            ss.onUserShowEvent(user, origin);
        }
    }

    @Override
    public void onUserClickEvent(User user, String origin) {
        for (StatService ss : mStatServices) {
            ss.onUserClickEvent(user, origin);
        }
    }

    @Override
    public void onRefreshEvent(String realRecoReason) {
        for (StatService ss : mStatServices) {
            ss.onRefreshEvent(realRecoReason);
        }
    }

    @Override
    public void onLoadMoreEvent(String realRecoReason) {
        for (StatService ss : mStatServices) {
            ss.onLoadMoreEvent(realRecoReason);
        }
    }


    /**
     * Holding the instance in a nested class keeps creation lazy without needing explicit locking
     * in getInstance.
     */
    private static class SingletonHolder {
        private static final RemixStatService INSTANCE = new RemixStatService();
    }
}

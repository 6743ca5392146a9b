/*
 * Reports analytics events to the AppLog SDK. init builds an InitConfig and starts AppLog and
 * NpthInit, and should run before events are sent. setUser and clearUser attach or remove the
 * profile header and unique user ID that go with later events. Each typed callback (follow, live
 * message, room duration, gifts) checks its inputs and builds an attribute map. That map goes
 * through the private map overload of onEvent, which turns it into a JSONObject for
 * AppLog.onEventV3. Callbacks not overridden here take their behaviour from NoopStatUiService.
 */
package qsbk.app.stat;

import android.app.Application;
import android.text.TextUtils;

import com.apm.insight.NpthInit;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.picker.Picker;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlSwitcher;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.stat.NoopStatUiService;
import qsbk.app.core.stat.StatService;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.DecimalUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.live.stat.LiveStat;

/**
 * Page and UI hooks come from NoopStatUiService; event reporting is implemented here.
 */
public class DataRangersStat extends NoopStatUiService implements StatService {
    private static final String TAG = "DataRangers";
    private static final String APP_NAME_RELEASE = "remix";
    private static final String APP_NAME_DEBUG = "remix_test";
    private static final String APP_ID_RELEASE = "YOUR_DATARANGERS_APP_ID";
    private static final String APP_ID_DEBUG = "YOUR_DATARANGERS_DEBUG_APP_ID";

    /**
     * Per-instance guard, so a second init on the same object does not start the SDKs again.
     */
    private boolean isInitialized = false;
    public static DataRangersStat sDataRangersStat;

    /**
     * Lazily creates the shared instance with a double check inside a class-level lock;
     * RemixStatService builds its own instance instead of calling this.
     */
    public static DataRangersStat getInstance() {
        if (sDataRangersStat == null) {
            synchronized (DataRangersStat.class) {
                if (sDataRangersStat == null) {
                    sDataRangersStat = new DataRangersStat();
                }
            }
        }
        return sDataRangersStat;
    }

    @Override
    public void init(final Application app, String channel) {
        if (isInitialized) {
            return;
        }
        // Takes the release app id and name, with the channel passed in by the caller.
        final InitConfig config = new InitConfig(APP_ID_RELEASE, channel);
        config.setAppName(APP_NAME_RELEASE);
        config.setVersion("9.5.0");
        config.setVersionCode(DeviceUtils.getAPPVersionCode());
        config.setVersionMinor(DeviceUtils.getAppVersionName());
        config.setAutoStart(true);
        config.setUriConfig(0);
        // Routes SDK log lines to LogUtils: error level when a throwable is present, debug level
        // otherwise.
        config.setLogger((s, throwable) -> {
            if (throwable != null) {
                LogUtils.e(TAG, s, throwable);
            } else {
                LogUtils.d(TAG, s);
            }
        });
        config.setPicker(new Picker(app, config));
        config.setAbEnable(true);
        AppLog.init(app, config);
        NpthInit.init(app, config);
        // Set only after both init calls return, so if either throws, a later init call tries the
        // whole setup again.
        isInitialized = true;
    }

    @Override
    public void setUser(User user) {
        // Needs both a non-null user and a logged-in state; otherwise it clears identity exactly
        // as clearUser does.
        if (user != null && QsbkApp.isUserLogin()) {
            final HashMap<String, Object> headerInfo = new HashMap<>();
            headerInfo.put("name", user.name);
            headerInfo.put("level", user.level);
            headerInfo.put("gender", user.getGender());
            headerInfo.put("union_id", user.unionId);
            headerInfo.put("union", user.unionName);
            headerInfo.put("noble", NobleUtil.instance().getNobleName(user.getNobleLevel()));
            headerInfo.put("age", user.age);
            // This is the app's own device id, separate from the AppLog did that getDeviceId
            // returns.
            headerInfo.put("udid", DeviceUtils.getDeviceId());
            headerInfo.put("qiubai_id", user.id);
            headerInfo.put("app_version", "9.5.0");
            AppLog.setHeaderInfo(headerInfo);
            // The unique ID is remixUid, while the qiubai_id header carries user.id, so the two
            // identifiers stay distinct.
            AppLog.setUserUniqueID(String.valueOf(user.remixUid));
            LogUtils.d("set DataRangers unique userId: " + user.remixUid);
        } else {
            AppLog.setHeaderInfo(null);
            AppLog.setUserUniqueID(null);
        }
    }

    @Override
    public void clearUser() {
        AppLog.setHeaderInfo(null);
        AppLog.setUserUniqueID(null);
    }

    @Override
    public void onEvent(String event) {
        // Sends in every case except one: a test environment with LogUtils.LOGGABLE off. Turning
        // logging on makes test builds report too.
        if (LogUtils.LOGGABLE || !UrlSwitcher.isInTestEnvironment()) {
            AppLog.onEventV3(event);
        }
    }

    @Override
    public void onEvent(String event, JSONObject extraJsonObj) {
        if (LogUtils.LOGGABLE || !UrlSwitcher.isInTestEnvironment()) {
            AppLog.onEventV3(event, extraJsonObj);
        }
    }

    /**
     * Funnel for all typed callbacks in this class. A null or empty map falls back to the
     * event-only overload, so the event is still sent without attributes.
     */
    private void onEvent(final String event, final Map<String, Object> extraJsonObj) {
        if (extraJsonObj == null || extraJsonObj.isEmpty()) {
            StatServiceHelper.d(TAG, "onEvent: event = %s, but extraMap is null, roll back to onEvent(event)");
            onEvent(event);
            return;
        }
        final JSONObject extraJO = new JSONObject(extraJsonObj);
        onEvent(event, extraJO);
        // The event is already sent at this point; the 4-space pretty print is only for the debug
        // log, so a JSONException here is ignored.
        try {
            StatServiceHelper.d(TAG, "onEvent: event = %s, extraJsonObj = %s", event, extraJO.toString(4));
        } catch (JSONException e) {
            //ignored
        }

    }

    @Override
    public String getDeviceId() {
        // RemixStatService.getDeviceId takes the first non-empty value from its services and falls
        // back to "".
        return AppLog.getDid();
    }

    @Override
    public void onFollowEvent(final User followedUser, String followOrigin) {
        // The current user is only used as a guard; without one, no follow event is sent.
        final User me = UserInfoProviderHelper.getUser();
        if (me == null) {
            StatServiceHelper.d(TAG, "onFollowEvent: me is null, return");
            return;
        }

        // Reports only a follow of another valid user that is now in the followed state; unfollows
        // and self-follows send nothing.
        if (!User.isLegal(followedUser) || followedUser.isMe() || !followedUser.isFollow()) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        LiveStat.put(map, "follow_origin", followOrigin);
        LiveStat.put(map, "follow_id", followedUser.getOriginIdStr());
        LiveStat.put(map, "follow_name", followedUser.getName());

        onEvent("mobile_follow_button_click", map);
    }

    @Override
    public void onLiveRoomSendMessageEvent(User anchor, long roomId, String roomType, long msgTime, String message, int showType, boolean isKeyboardShown) {
        // An anchor that fails User.isLegal produces no event.
        if (!User.isLegal(anchor)) {
            return;
        }
        final HashMap<String, Object> map = new HashMap<>();
        LiveStat.put(map, "anchor_id", anchor.getOriginIdStr());
        LiveStat.put(map, "anchor_name", anchor.name);
        LiveStat.put(map, "room_id", String.valueOf(roomId));
        // True maps to the typed-input label; false maps to the quick-input label.
        LiveStat.put(map, "send_type", isKeyboardShown ? "打字输入" : "快捷输入");
        LiveStat.put(map, "show_type", getLiveMessageShowType(showType));
        // Only the exact string "audio" gets the voice label; any other value, including null,
        // gets the live label, because TextUtils.equals accepts null.
        LiveStat.put(map, "room_type", TextUtils.equals("audio", roomType) ? "语音" : "live直播");
        LiveStat.put(map, "content", message);
        onEvent("mobile_live_speak_click", map);
    }

    @Override
    public void onLiveRoomDurationEvent(User anchor, long roomId, String roomType, long roomEnterTime, long stayDur, String originCategory, int enterRoomCount, int pullStreamCount) {
        if (!User.isLegal(anchor)) {
            return;
        }
        final HashMap<String, Object> map = new HashMap<>();
        LiveStat.put(map, "anchor_id", anchor.getOriginIdStr());
        LiveStat.put(map, "anchor_name", anchor.name);
        LiveStat.put(map, "room_id", String.valueOf(roomId));
        LiveStat.put(map, "room_type", TextUtils.equals("audio", roomType) ? "语音" : "live直播");
        // Converts milliseconds to seconds rounded half-up to 3 decimals; for example, 12345 ms
        // gives 12.345 and 1500 ms gives 1.5.
        LiveStat.put(map, "watch_duration", (float) DecimalUtils.formatDecimal(stayDur * 1f / 1000f, 3, RoundingMode.HALF_UP));
        LiveStat.put(map, "origin", originCategory);
        // String concatenation sends the count as text, so 3 becomes "3", while cache_times stays
        // an int.
        LiveStat.put(map, "position", enterRoomCount + "");
        LiveStat.put(map, "cache_times", pullStreamCount);
        onEvent("mobile_live_room_time", map);
    }

    @Override
    public void onLiveRoomSendGiftEvent(User anchor, long roomId, long pUid, String roomType, long sendCount, GiftData giftData) {
        // Gift sends are built by LiveStat.statGiftSend rather than the map funnel above; the
        // scene label depends on whether roomType is "audio".
        if (!User.isLegal(anchor) || giftData == null) {
            return;
        }
        LiveStat.statGiftSend(TextUtils.equals(roomType, "audio") ? "语音间" : "直播间", pUid, anchor, roomId, giftData);
    }

    @Override
    public void onSendGiftEvent(User user, long giftId, GiftData giftData, String sendOrigin) {
        if(user == null || giftData == null) {
            return;
        }
        // Only the "video" and "1v1" origins map to a scene; any other origin leaves it null, and
        // no event is sent.
        String giftScene = null;
        if (TextUtils.equals("video", sendOrigin)) {
            giftScene = "短视频观看";
        } else if (TextUtils.equals("1v1", sendOrigin)) {
            giftScene = "1v1";
        }
        if (!TextUtils.isEmpty(giftScene)) {
            // There is no room in these scenes, so the room id is 0.
            LiveStat.statGiftSend(giftScene, giftId, user, 0l, giftData);
        }
    }

    /**
     * Only codes 1 and 3 have their own labels; every other value, including 0 and 2, falls to the
     * default label.
     */
    private String getLiveMessageShowType(int showType) {
        switch (showType) {
            case 1:
                return "弹幕";
            case 3:
                return "全站大喇叭";
            default:
                return "正常";
        }
    }
}

package qsbk.app.live.stat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.ui.wish.model.WishGiftItem;

/**
 * Live stat events, sent through {@link StatServiceHelper}.
 */
public class LiveStat {

    private static final String TAG = "LiveStat";

    /** Puts the value unless it is null. */
    public static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** A gift sent to the anchor, in a scene such as "直播间" or "1v1". */
    public static void statGiftSend(String scene, long pUid, User anchor, long roomId, GiftData giftData) {
        Map<String, Object> map = new HashMap<>();
        put(map, "gift_scene", scene);
        put(map, "anchor_id", anchor.getOriginIdStr());
        put(map, "anchor_name", anchor.name);
        put(map, "room_id", String.valueOf(roomId));
        put(map, "p_uid", String.valueOf(pUid));
        put(map, "gift_id", String.valueOf(giftData.gd));
        put(map, "gift_name", giftData.gn);
        put(map, "gift_price", giftData.pr);
        StatServiceHelper.onEvent("mobile_gift_send", map);
    }

    /** An operation entry of the room used (its page called the app). */
    public static void statActivityClick(long roomId, User anchor) {
        Map<String, Object> map = new HashMap<>();
        put(map, "room_id", String.valueOf(roomId));
        put(map, "anchor_id", anchor.getOriginIdStr());
        StatServiceHelper.onEvent("mobile_live_activity_click", map);
    }

    /** The anchor's live started (isFirst: the first start of this stream, not a re-push). */
    public static void statStartLive(User anchor, boolean isFirst, String title) {
        Map<String, Object> map = new HashMap<>();
        put(map, "anchor_id", anchor.getOriginIdStr());
        put(map, "is_first", isFirst ? 1 : 0);
        put(map, "live_title", title);
        StatServiceHelper.onEvent("mobile_live_start", map);
    }

    /** The anchor's live ended, with its duration and counters. */
    public static void statEndLive(User anchor, long duration, long onlineCount, long giftCount, long likeCount) {
        Map<String, Object> map = new HashMap<>();
        put(map, "anchor_id", anchor.getOriginIdStr());
        put(map, "live_duration", duration);
        put(map, "online_count", onlineCount);
        put(map, "gift_count", giftCount);
        put(map, "like_count", likeCount);
        StatServiceHelper.onEvent("mobile_live_end", map);
    }

    /** A live card shown in a list (origin: the list, position: its index in the list's data). */
    public static void statLiveVisible(String origin, CommonVideo video, int position) {
        StatServiceHelper.onEvent("mobile_live_show", liveMap(origin, video, position));
    }

    /** A live card tapped in a list; isPlaying tells whether its preview was playing. */
    public static void statLiveClick(String origin, CommonVideo video, boolean isPlaying, int position) {
        Map<String, Object> map = liveMap(origin, video, position);
        map.put("is_playing", isPlaying ? 1 : 0);
        StatServiceHelper.onEvent("mobile_live_click", map);
    }

    /** The entry of a room opened from a list, handed to the room for its own stats. */
    public static String generateLiveClickExtraJson(String origin, int position) {
        JSONObject json = new JSONObject();
        try {
            json.put("origin", origin);
            json.put("position", position);
        } catch (JSONException e) {
            LogUtils.e(TAG, "generateLiveClickExtraJson", e);
        }
        return json.toString();
    }

    /** A page of the show-video list seen (fromPush: opened from a notification). */
    public static void statOvoShowListVisit(boolean fromPush, OneVsOne ovo) {
        if (ovo == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        put(map, "from_push", fromPush ? 1 : 0);
        put(map, "anchor_id", ovo.getOriginIdStr());
        put(map, "anchor_name", ovo.getAuthorName());
        StatServiceHelper.onEvent("mobile_1v1_show_video_visit", map);
    }

    /** The anchor's PK events: the PK icon, a match asked for, a PK started and ended. */
    public static class PK {

        public static void statPkIconClick() {
            StatServiceHelper.onEvent("mobile_pk_icon_click");
        }

        /** type: "随机匹配" (random) or "选择匹配" (an anchor picked from the list). */
        public static void statPkCreateClick(String type) {
            Map<String, Object> map = new HashMap<>();
            put(map, "match_type", type);
            StatServiceHelper.onEvent("mobile_pk_create_click", map);
        }

        public static void statPkStartClick(String type, long roundId) {
            Map<String, Object> map = new HashMap<>();
            put(map, "match_type", type);
            put(map, "round_id", String.valueOf(roundId));
            StatServiceHelper.onEvent("mobile_pk_start", map);
        }

        /** duration in seconds; opQuit: the PK was ended by an anchor before its time. */
        public static void statPkEndEClick(String type, long roundId, boolean win, int coupon, long duration, boolean opQuit) {
            Map<String, Object> map = new HashMap<>();
            put(map, "match_type", type);
            put(map, "round_id", String.valueOf(roundId));
            put(map, "is_win", win ? 1 : 0);
            put(map, "pk_coupon", coupon);
            put(map, "duration", duration);
            put(map, "is_op_quit", opQuit ? 1 : 0);
            StatServiceHelper.onEvent("mobile_pk_end", map);
        }
    }

    private static Map<String, Object> liveMap(String origin, CommonVideo video, int position) {
        Map<String, Object> map = new HashMap<>();
        put(map, "origin", origin);
        put(map, "position", position);
        put(map, "room_id", video.id);
        if (video.author != null) {
            put(map, "anchor_id", video.author.getOriginIdStr());
            put(map, "anchor_name", video.author.name);
        }
        return map;
    }

    /** Wish events. */
    public static class WishGift {

        /** The anchor's wish made (the server took it). */
        public static void statMobileWishMakeClick() {
            StatServiceHelper.onEvent("mobile_wish_make_click");
        }

        /** The wish entrance tapped while it shows a wish. */
        public static void statMobileWishIconClick() {
            StatServiceHelper.onEvent("mobile_wish_icon_click");
        }

        /** The anchor's tap on the entrance with no wish shown (to set one). */
        public static void statMobileWishSetClick() {
            StatServiceHelper.onEvent("mobile_wish_set_click");
        }

        /** A wish gift picked in the wish dialog to send it (the gift box opens). */
        public static void statMobileWishAssistClick() {
            StatServiceHelper.onEvent("mobile_wish_assist_click");
        }

        /** One wish gift reached its count. */
        public static void statMobileWishFinishClick(WishGiftItem item) {
            Map<String, Object> map = new HashMap<>();
            put(map, "gift_id", item.getGiftId());
            put(map, "count", item.getGoalCount());
            StatServiceHelper.onEvent("mobile_wish_finish_click", map);
        }
    }
}

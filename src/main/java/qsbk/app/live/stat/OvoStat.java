package qsbk.app.live.stat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.live.model.LiveOVOGameResponseMessage;

/**
 * One-to-one ("1v1") stat events, sent through {@link StatServiceHelper}.
 */
public class OvoStat {

    /** A card of the 1v1 list tapped (position in the list, the anchor). */
    public static void statOvoListClick(int position, long anchorOriginId, String anchorName) {
        Map<String, Object> map = new HashMap<>();
        LiveStat.put(map, "position", position);
        LiveStat.put(map, "anchor_id", String.valueOf(anchorOriginId));
        LiveStat.put(map, "anchor_name", anchorName);
        StatServiceHelper.onEvent("mobile_1v1_list_click", map);
    }

    /**
     * A greeting sent from a list (origin: the screen; costType 1 paid, 2 free, 3 by an anchor;
     * error: the failure message, null on success).
     */
    public static void statSayHiClick(String origin, int position, User anchor, int costType, String error) {
        Map<String, Object> map = new HashMap<>();
        LiveStat.put(map, "origin", origin);
        LiveStat.put(map, "position", position);
        if (anchor != null) {
            LiveStat.put(map, "anchor_id", anchor.getOriginIdStr());
            LiveStat.put(map, "anchor_name", anchor.name);
        }
        LiveStat.put(map, "cost_type", costType);
        LiveStat.put(map, "result", error == null ? "success" : error);
        StatServiceHelper.onEvent("mobile_hit_on_click", map);
    }

    /** The anchor's page opened from the show-video list. */
    public static void statClickShowVideoUserDetail() {
        StatServiceHelper.onEvent("mobile_1v1_show_video_user_click");
    }

    /** A call graded after it ended (the peer, the call round, the grader's role, stars, labels). */
    public static void statOvoGrade(User peer, long roundId, String role, int star, List<String> labels) {
        Map<String, Object> map = new HashMap<>();
        putPeer(map, peer);
        LiveStat.put(map, "round_id", roundId);
        LiveStat.put(map, "role", role);
        LiveStat.put(map, "star", star);
        LiveStat.put(map, "labels", labels != null ? String.join(",", labels) : "");
        StatServiceHelper.onEvent("mobile_1v1_grade", map);
    }

    /** The anchor's call-on-hold switch turned on or off, and whether that went through. */
    public static void statOvoVideoOpenClick(boolean on, boolean ok, String message) {
        Map<String, Object> map = new HashMap<>();
        LiveStat.put(map, "on", on);
        LiveStat.put(map, "result", ok ? "success" : message);
        StatServiceHelper.onEvent("mobile_1v1_video_open_click", map);
    }

    /** An anchor waited the seconds for a call, which came (no reason) or was given up (the reason). */
    public static void statOvoAnchorWaiting(long seconds, boolean allowFree, String reason) {
        Map<String, Object> map = new HashMap<>();
        LiveStat.put(map, "seconds", seconds);
        LiveStat.put(map, "allow_free", allowFree);
        LiveStat.put(map, "reason", reason);
        StatServiceHelper.onEvent("mobile_1v1_anchor_waiting", map);
    }

    public static void statOvoAnchorWaiting(long seconds, boolean allowFree) {
        statOvoAnchorWaiting(seconds, allowFree, "来电");
    }

    /** The low-balance countdown's recharge tapped. */
    public static void statOvoCountDownBtnClick() {
        StatServiceHelper.onEvent("mobile_1v1_count_down_click");
    }

    public static void statOvoRoomRefresh() {
        StatServiceHelper.onEvent("mobile_1v1_room_refresh");
    }

    public static void statOvoRoomRandom() {
        StatServiceHelper.onEvent("mobile_1v1_room_random");
    }

    /** The pick-anchor screen shown. */
    public static void statOvoRoomVisit() {
        StatServiceHelper.onEvent("mobile_1v1_room_visit");
    }

    /** The calling screen shown (dialling or called; the call's kind, e.g. a system call). */
    public static void statOvoDialVisit(boolean dial, String type, User peer) {
        Map<String, Object> map = new HashMap<>();
        LiveStat.put(map, "dial", dial);
        LiveStat.put(map, "type", type);
        putPeer(map, peer);
        StatServiceHelper.onEvent("mobile_1v1_dial_visit", map);
    }

    /** The call's game turned on or off. */
    public static void statOvoGameClick(String role, LiveOVOGameResponseMessage message) {
        Map<String, Object> map = new HashMap<>();
        LiveStat.put(map, "role", role);
        LiveStat.put(map, "enable", message.isOneVsOneEnable());
        StatServiceHelper.onEvent("mobile_1v1_game_click", map);
    }

    public static void statOvoAccepted(boolean dial, String entrance, long roundId, String role, float seconds, User peer, boolean free) {
        statOvoAccepted(dial, entrance, roundId, role, seconds, peer, free, null);
    }

    /** A call answered after the seconds of ringing, or not (the reason). */
    public static void statOvoAccepted(boolean dial, String entrance, long roundId, String role, float seconds, User peer, boolean free, String reason) {
        Map<String, Object> map = new HashMap<>();
        LiveStat.put(map, "dial", dial);
        LiveStat.put(map, "entrance", entrance);
        LiveStat.put(map, "round_id", roundId);
        LiveStat.put(map, "role", role);
        LiveStat.put(map, "seconds", seconds);
        putPeer(map, peer);
        LiveStat.put(map, "free", free);
        LiveStat.put(map, "result", reason == null ? "accepted" : reason);
        StatServiceHelper.onEvent("mobile_1v1_accepted", map);
    }

    /** The call's video page shown. */
    public static void statVideoPageVisit(User peer) {
        Map<String, Object> map = new HashMap<>();
        putPeer(map, peer);
        StatServiceHelper.onEvent("mobile_1v1_video_page_visit", map);
    }

    /** A call ended: how long it ran, what it paid (coupons) and the gifts, why it ended. */
    public static void statOvoDuration(boolean acceptor, String entrance, boolean free, User peer, long roundId, String role,
                                       long duration, boolean isAnchor, long coupon, long gift, String closeDesc) {
        Map<String, Object> map = new HashMap<>();
        LiveStat.put(map, "acceptor", acceptor);
        LiveStat.put(map, "entrance", entrance);
        LiveStat.put(map, "free", free);
        putPeer(map, peer);
        LiveStat.put(map, "round_id", roundId);
        LiveStat.put(map, "role", role);
        LiveStat.put(map, "duration", duration);
        LiveStat.put(map, "anchor", isAnchor);
        LiveStat.put(map, "coupon", coupon);
        LiveStat.put(map, "gift", gift);
        LiveStat.put(map, "close_desc", closeDesc);
        StatServiceHelper.onEvent("mobile_1v1_duration", map);
    }

    /** A call placed or received from the entrance. */
    public static void statOvoDial(boolean dial, String entrance, User peer, String role, boolean showVideo) {
        Map<String, Object> map = new HashMap<>();
        LiveStat.put(map, "dial", dial);
        LiveStat.put(map, "entrance", entrance);
        putPeer(map, peer);
        LiveStat.put(map, "role", role);
        LiveStat.put(map, "show_video", showVideo);
        StatServiceHelper.onEvent("mobile_1v1_dial", map);
    }

    private static void putPeer(Map<String, Object> map, User peer) {
        if (peer != null) {
            LiveStat.put(map, "peer_id", peer.getOriginIdStr());
            LiveStat.put(map, "peer_name", peer.name);
        }
    }
}

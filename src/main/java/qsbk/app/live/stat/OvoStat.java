package qsbk.app.live.stat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.stat.StatServiceHelper;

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

    private static void putPeer(Map<String, Object> map, User peer) {
        if (peer != null) {
            LiveStat.put(map, "peer_id", peer.getOriginIdStr());
            LiveStat.put(map, "peer_name", peer.name);
        }
    }
}

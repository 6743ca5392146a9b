package qsbk.app.live.stat;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.stat.StatServiceHelper;

/**
 * Live stat events, sent through {@link StatServiceHelper}.
 */
public class LiveStat {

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
}

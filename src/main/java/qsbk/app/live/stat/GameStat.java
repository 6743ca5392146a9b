package qsbk.app.live.stat;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.stat.StatServiceHelper;

/**
 * In-room game stat events (mining, PK props), sent through {@link StatServiceHelper}.
 */
public class GameStat {

    /** A PK prop tapped (its gift name, or "无道具"). */
    public static void statToolClick(String tool) {
        StatServiceHelper.onEvent("mobile_pk_tool_click", "tool", tool);
    }

    /** A mining page shown (the mine and area, e.g. "金矿1号"). */
    public static void statMiningPageExpose(String area) {
        StatServiceHelper.onEvent("mobile_mining_page_expose", "area", area);
    }

    /** A cell dug: the mine, cell (1-based), cost, the gift got and its count, the round's stat id and the area. */
    public static void statStone(User anchor, String mine, int cell, int cost, long giftId, String giftName,
                                 String gameId, int count, String area) {
        Map<String, Object> map = new HashMap<>();
        if (anchor != null) {
            LiveStat.put(map, "anchor_id", anchor.getOriginIdStr());
        }
        LiveStat.put(map, "mine", mine);
        LiveStat.put(map, "cell", cell);
        LiveStat.put(map, "cost", cost);
        LiveStat.put(map, "gift_id", giftId);
        LiveStat.put(map, "gift_name", giftName);
        LiveStat.put(map, "game_id", gameId);
        LiveStat.put(map, "count", count);
        LiveStat.put(map, "area", area);
        StatServiceHelper.onEvent("mobile_mining_stone", map);
    }
}

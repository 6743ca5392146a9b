package qsbk.app.live.widget.game.mining;

import java.util.List;

/**
 * 挖矿游戏配置：金矿、银矿各分区的矿藏。
 * Also the viewer's free draws, the draw costs and tips, the balance and the record pages.
 */
public class MiningConfig {
    public String my_url;
    public String big_url;
    public String g_free_toast;
    public String s_free_toast;
    public int g_free_cnt;
    public int s_free_cnt;
    public String g_cost_tips;
    public String s_cost_tips;
    public int g_cost;
    public int s_cost;
    public long coin;
    public long package_coin;
    public List<MineInfo> g_mine_info_all;
    public List<MineInfo> s_mine_info_all;
    /** Which mines show: bit 1 silver (the first box), bit 0 gold. */
    public int show_g;

    /**
     * 一个分区的矿藏。
     */
    public static class MineInfo {
        public int process_bar;//开采进度
        public List<MineItem> items;
        public long round_id;
        public int area;
        public int mine_tp;
    }

    /** A cell of a mine: its area a and index i, and once dug the gift g (icon gi, name n, count c), big 1 for a big reward. */
    public static class MineItem {
        public int a;
        public int i;
        public long g;
        public String gi;
        public String n;
        public int c;
        public int big;
    }

    public boolean isEmpty() {
        return (g_mine_info_all == null || g_mine_info_all.isEmpty()) && (s_mine_info_all == null || s_mine_info_all.isEmpty());
    }

    public MineInfo firstGoldInfo() {
        return g_mine_info_all != null && !g_mine_info_all.isEmpty() ? g_mine_info_all.get(0) : null;
    }

    public MineInfo firstSilverInfo() {
        return s_mine_info_all != null && !s_mine_info_all.isEmpty() ? s_mine_info_all.get(0) : null;
    }

    /** The area shown first: the first one not fully dug. */
    public int initIndexOfGold() {
        return initIndex(g_mine_info_all);
    }

    public int initIndexOfSilver() {
        return initIndex(s_mine_info_all);
    }

    private static int initIndex(List<MineInfo> areas) {
        for (int i = 0; areas != null && i < areas.size(); i++) {
            if (areas.get(i).process_bar < 100) {
                return i;
            }
        }
        return 0;
    }

    /** The area of the round, null when it is not shown. */
    public MineInfo getInfoById(long roundId) {
        for (List<MineInfo> areas : java.util.Arrays.asList(g_mine_info_all, s_mine_info_all)) {
            for (int i = 0; areas != null && i < areas.size(); i++) {
                if (areas.get(i).round_id == roundId) {
                    return areas.get(i);
                }
            }
        }
        return null;
    }
}

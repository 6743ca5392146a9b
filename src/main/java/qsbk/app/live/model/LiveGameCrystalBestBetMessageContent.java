/*
 * Content of a crystal game best-bet message: the round id and a list of result items, each
 * holding a LiveUser and further short-named fields.
 */
package qsbk.app.live.model;

import java.util.List;

public class LiveGameCrystalBestBetMessageContent extends LiveCommonMessageContent {
    //游戏轮次ID
    public long r;

    public List<LiveGameCrystalBestBetItem> l;

    public static class LiveGameCrystalBestBetItem {
        public int r;

        public LiveUser u;

        public int c;

        public int d;

        public String pt;

        public String p;
    }
}

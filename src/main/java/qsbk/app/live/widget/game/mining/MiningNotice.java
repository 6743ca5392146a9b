package qsbk.app.live.widget.game.mining;

import java.util.List;

/** The big rewards dug lately, per mine, and how often (s) to ask again. */
public class MiningNotice {
    public List<String> g_records;
    public List<String> s_records;
    public int itv_ts;
}

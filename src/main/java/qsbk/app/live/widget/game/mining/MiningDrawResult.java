package qsbk.app.live.widget.game.mining;

/** A draw's answer: the dug cell, the free draws left, the balance after it and what it cost. */
public class MiningDrawResult {
    public int s_free_cnt;
    public int g_free_cnt;
    public MiningConfig.MineItem draw_item;
    public long coin;
    public long package_coin;
    public int cost;
}

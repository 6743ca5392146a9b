package qsbk.app.live.widget.game.mining;

/**
 * 挖矿游戏配置：金矿、银矿各分区的矿藏。
 */
public class MiningConfig {

    /**
     * 一个分区的矿藏。
     */
    public static class MineInfo {
        public int process_bar;//开采进度
    }
}

/*
 * Content of a crystal game bet update: the round, the running bet count, the bet index, and the
 * avatar template and path.
 */
package qsbk.app.live.model;

public class LiveGameCrystalBetUpdateMessageContent extends LiveCommonMessageContent {
    //游戏轮次ID
    public long r;

    //本次累计下注次数
    public int c;

    //本次下注映射到后台的索引
    public int i;

    //头像路径模板
    public String t;

    //头像
    public String a;
}

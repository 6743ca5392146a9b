/*
 * Content of a crystal game result: the round id, the double flag, the gift list and two lists of
 * send records.
 */
package qsbk.app.live.model;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.utils.ConfigInfoUtil;

public class LiveGameCrystalResultMessageContent extends LiveCommonMessageContent {
    //游戏轮次ID
    public long r;

    /**
     * 是否翻倍
     * 1：是 否则否
     */
    public int d;

    /**
     * Gifts of this round; LiveGameCrystalResultMessage.getGiftList returns this list.
     */
    public List<LiveGameCrystalGift> g;

    public List<LiveGameCrystalSend> t;

    /**
     * Second send list, returned by getGiftSendItemsOfB; t is the first list and is returned by
     * getGiftSendItemsOfA.
     */
    public List<LiveGameCrystalSend> t2;


    public static class LiveGameCrystalGift implements Serializable {
        //礼物ID
        public long gi;

        //礼物数量
        public int gc;

        //礼物路径模板
        public String gt;

        //礼物路径
        public String gp;

        /**
         * Passes template gt and path gp to ConfigInfoUtil.templateReplace to build the image
         * address.
         */
        public String getGiftImageUrl() {
            return ConfigInfoUtil.templateReplace(gt, gp);
        }
    }

    public static class LiveGameCrystalSend implements Serializable {
        //次数
        public int cnt;

        //礼物图片
        public String gi;

        //礼物价格
        public long coin;

        //礼物ID
        public long gid;

        //礼物名称
        public String gt;

        //积分
        public int sc;
    }
}

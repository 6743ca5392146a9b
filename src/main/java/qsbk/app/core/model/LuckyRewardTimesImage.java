/*
 * Pairs an image address with an integer multiplier.
 */
package qsbk.app.core.model;

public class LuckyRewardTimesImage {

    public String p;//图片地址
    public int r;//倍率
}

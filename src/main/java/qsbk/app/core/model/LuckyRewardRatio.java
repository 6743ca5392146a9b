/*
 * Holds a title, multiplier images and a list of gift ids.
 */
package qsbk.app.core.model;

import java.util.List;

public class LuckyRewardRatio {
    // 标题
    public String t;
    // 倍率图片
    public List<LuckyRewardTimesImage> p;
    // 礼物id
    public List<Long> g;
}

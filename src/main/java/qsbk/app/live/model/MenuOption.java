/*
 * Menu entry read from data: ty picks one of the TYPE constants, with icon, n and addr alongside
 * it, and dot marks whether a badge dot shows.
 */
package qsbk.app.live.model;

public class MenuOption {
    //普通任务
    public static final int TYPE_TASK = 1;
    //H5任务
    public static final int TYPE_WEB = 2;
    //全屏H5任务
    public static final int TYPE_FULL_WEB = 3;
    //挖矿任务
    public static final int TYPE_MINING = 4;
    //进入抽奖活动
    public static final int TYPE_LOTTERY = 5;
    //金币任务
    public static final int TYPE_GOLD = 6;
    //糗晶任务
    public static final int TYPE_CRYSTAL = 7;
    //斗地主
    public static final int TYPE_GAME = 100;

    public int ty;
    public String icon;
    public String n;
    public String addr;
    public int dot;

    /**
     * Only the value 1 shows the dot; any other value hides it.
     */
    public boolean showDot() {
        return dot == 1;
    }
}

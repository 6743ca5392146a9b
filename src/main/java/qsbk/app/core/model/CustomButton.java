/*
 * Serializable data holder for a configurable button. The string constants list the event type
 * values a button can carry. The public fields hold its image, url, a hide flag, a tab type, a
 * long parameter and a raw Gson JsonObject. No method reads or validates these values here.
 */
package qsbk.app.core.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class CustomButton implements Serializable {

    public static final String EVENT_TYPE_MINING = "mining";
    public static final String EVENT_TYPE_LOVE = "love";
    public static final String EVENT_TYPE_WEB = "web";            // 打开网页
    public static final String EVENT_TYPE_CHARGE = "charge";
    public static final String EVENT_TYPE_MARKET = "market";      // 跳转市场
    public static final String EVENT_TYPE_DRAW = "draw";          // 抽奖
    public static final String EVENT_TYPE_SHARE = "share";        // 分享
    public static final String EVENT_TYPE_GIFT = "gift";          // 礼物
    public static final String EVENT_TYPE_BAO = "bao";
    public static final String EVENT_TYPE_GIFT_ID = "gift_id";    // 礼物id
    public static final String EVENT_TYPE_GIFT_PAY = "gift_pay";  // 礼物赠送
    public static final String EVENT_TYPE_CRYSTAL = "crystal";    // 水晶球
    public static final String EVENT_TYPE_DEEPLINK = "deeplink";
    public static final String EVENT_TYPE_DECORATE = "decorate";
    /**
     * Unlike the other values this one is upper case, and Java string comparison with equals is
     * case sensitive.
     */
    public static final String EVENT_TYPE_PK = "PK";
    public static final String EVENT_TYPE_PLAY = "play";          // 游戏
    /**
     * The stored value is "task" even though the constant name says menu.
     */
    public static final String EVENT_TYPE_MENU = "task";          // 菜单

    public String image;
    public String url;
    public boolean hide;
    public String tabtype;
    public long param;
    /**
     * An untyped Gson JsonObject, so its keys and value types are not fixed by this class.
     */
    public JsonObject m;
}

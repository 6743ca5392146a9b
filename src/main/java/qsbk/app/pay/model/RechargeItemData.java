/*
 * Gson-mapped payload for the recharge screen: balance text, purchasable diamonds under feed,
 * banners, and a help link with its message.
 */
package qsbk.app.pay.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.Diamond;

public class RechargeItemData {
    public String balance;
    public List<Diamond> feed;
    public List<Banner> banner;
    @SerializedName("help_url")
    public String helpUrl;
    @SerializedName("help_msg")
    public String helpMessage;
}

/*
 * Market goods item exposed through the LiveMarketViewModel interface, which maps its parsed
 * fields to that interface's getters. Gson fills it from JSON, and @SerializedName renames the
 * keys medalname and exprie_day. A category answer of type, name and list is read into this same
 * class, so getName falls back to name when medalName is absent. getGoodsState derives a display
 * state from the page flag, enable, rt and coin.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.live.utils.StringFormatExtensionsKt;

public class LiveMarketListDetail implements LiveMarketViewModel{

    public boolean enable;
    public int id;
    public String pic;
    @SerializedName("medalname")
    public String medalName;
    public String title;
    public long valid;
    public int coin;
    @SerializedName("exprie_day")
    public int expireDay;
    public String intro;
    public String intro2;
    public String type;
    public String pageType;
    public String popup;
    public int count;
    public String pt;

    // 特殊标识：库存为 0 时，该商品的 status 为 0
    public int status = 0;

    /**
     * Not assigned here; it stays false unless a caller sets it, and it decides the backpack
     * branch of getGoodsState.
     */
    public boolean isBackpackPage = false;

    public int rt;

    public String ru;

    /** A category answer ({type, name, list}) is read into this class too: its name and goods. */
    public String name;
    public List<LiveMarketViewModel> list;

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setList(List<LiveMarketViewModel> list) {
        this.list = list;
    }

    @Override
    public String getName() {
        return medalName != null ? medalName : name;
    }

    @Override
    public String getDisplayUrl() {
        return pic;
    }

    @Override
    public String getPopupDisplayUrl() {
        return popup;
    }

    @Override
    public String getDisplayTemplate() {
        return pt;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return intro;
    }

    @Override
    public String getPopupDesc() {
        return intro2;
    }

    @Override
    public long getPrice() {
        return coin;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getGoodsState() {
        // Example trace: on the backpack page, enable true gives 12 and enable false gives 11.
        // Elsewhere, rt 16 with coin 5 gives 1, rt 16 with coin 0 falls through to rt > 0 and
        // gives 2, and an rt of 0 or below gives -1.
        int goodsState = -1;
        if (isBackpackPage()) {
            if (isUsing()) {
                goodsState = 12;
            } else {
                goodsState = 11;
            }
        } else if (rt == 16 && coin > 0) {
            goodsState = 1;
        } else if (rt > 0) {
            goodsState = 2;
        }
        return goodsState;
    }

    @Override
    public long getValidTime() {
        return valid;
    }

    @Override
    public String getExpireDay() {
        // extFormatExpireDay does the formatting of expireDay.
        return StringFormatExtensionsKt.extFormatExpireDay(expireDay);
    }

    @Override
    public boolean isUsing() {
        return enable;
    }

    @Override
    public String getPageType() {
        return pageType;
    }

    @Override
    public boolean isBackpackPage() {
        return isBackpackPage;
    }

    @Override
    public int getGoodsCount() {
        return count;
    }

    @Override
    public int getJumpType() {
        return rt;
    }

    @Override
    public String getJumpParams() {
        return ru;
    }

    @Override
    public int getEnterEffectId() {
        // Always 0 for market goods.
        return 0;
    }
}

/*
 * The interface has getters only: an item gives its images for the list and the popup, its price,
 * state, validity, count, and a jump type with its params.
 */
package qsbk.app.live.model;

/**
 * 商城、背包里的一件商品。
 */
public interface LiveMarketViewModel {
    String getName();

    String getDisplayUrl();

    String getPopupDisplayUrl();

    String getDisplayTemplate();

    long getId();

    String getTitle();

    String getDesc();

    String getPopupDesc();

    long getPrice();

    String getType();

    int getGoodsState();

    long getValidTime();

    String getExpireDay();

    boolean isUsing();

    String getPageType();

    boolean isBackpackPage();

    int getGoodsCount();

    int getJumpType();

    String getJumpParams();

    int getEnterEffectId();
}

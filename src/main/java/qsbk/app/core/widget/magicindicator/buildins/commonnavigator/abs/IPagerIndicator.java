/*
 * Receives the pager's scroll events plus the title bounds to draw against.
 */
package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * The mark under the selected tab of a CommonNavigator.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Called after each navigator layout with one entry per title, in title order.
     */
    void onPositionDataProvide(List<PositionData> dataList);
}

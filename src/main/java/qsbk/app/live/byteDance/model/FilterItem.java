/*
 * Fixed once built; EffectFragment turns each filter into a filter-tab button whose node carries
 * resource.
 */
package qsbk.app.live.byteDance.model;

/**
 * 一个滤镜：名称、图标和滤镜资源目录（空串为原图）。
 */
public class FilterItem {
    public final String title;
    public final int icon;
    public final String resource;

    public FilterItem(String title, int icon, String resource) {
        this.title = title;
        this.icon = icon;
        this.resource = resource;
    }
}

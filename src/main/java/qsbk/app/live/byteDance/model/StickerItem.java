package qsbk.app.live.byteDance.model;

/**
 * One sticker of the sticker panel: its title and icon, and the bundle it applies (download url,
 * md5 and id; empty for the default "none" item).
 */
public class StickerItem {

    private final String title;
    private final String icon;
    private final String resource;
    private final String md5;
    private final String id;

    public StickerItem(String title, String icon, String resource) {
        this(title, icon, resource, null, null);
    }

    public StickerItem(String title, String icon, String resource, String md5, String id) {
        this.title = title;
        this.icon = icon;
        this.resource = resource;
        this.md5 = md5;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getResource() {
        return resource;
    }

    public String getMd5() {
        return md5;
    }

    public String getId() {
        return id;
    }
}

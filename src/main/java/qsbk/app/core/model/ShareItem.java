package qsbk.app.core.model;

/**
 * A share target offered before going live: its icon and name, the code the share screen is
 * opened with, and whether the anchor picked it.
 */
public class ShareItem {
    public int icon;
    public String title;
    public int resultCode;
    public boolean selected;

    public ShareItem(int icon, String title, int resultCode, boolean selected) {
        this.icon = icon;
        this.title = title;
        this.resultCode = resultCode;
        this.selected = selected;
    }
}

package qsbk.app.live.byteDance.model;

/**
 * One button of the beauty panel: its icon, title and description, and the setting it adjusts.
 */
public class ButtonItem {

    private final int icon;
    private final String title;
    private final String desc;
    private final ComposerNode node;

    public ButtonItem(int icon, String title, String desc, ComposerNode node) {
        this.icon = icon;
        this.title = title;
        this.desc = desc;
        this.node = node;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public ComposerNode getNode() {
        return node;
    }
}

package qsbk.app.core.model;

/**
 * A noble level's data.
 */
public class NobleData {

    public String name;
    public String icon;
}

package qsbk.app.core.model;

/**
 * A level privilege from the server: the level that unlocks it, its name and description, and its
 * icon (a path filled into template).
 */
public class LevelPrv {
    public int level;
    public String name;
    public String desc;
    public String iconUrl;
    public String template;
}

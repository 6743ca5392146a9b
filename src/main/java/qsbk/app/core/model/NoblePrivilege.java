package qsbk.app.core.model;

/**
 * A privilege of the noble levels.
 */
public class NoblePrivilege {

    public long id;
    public String name;
    public String icon;
}

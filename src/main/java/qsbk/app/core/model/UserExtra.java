package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of extra profile entries; n is the group's kind (2 = hobby labels).
 */
public class UserExtra implements Serializable {

    public int n;
    public List<UserExtraItem> items;
}

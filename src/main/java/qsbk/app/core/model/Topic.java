package qsbk.app.core.model;

import java.io.Serializable;

/**
 * The topic a feed item belongs to.
 */
public class Topic implements Serializable {

    public long id;
    public String content;
}

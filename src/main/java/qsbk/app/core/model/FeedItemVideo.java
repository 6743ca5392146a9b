package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A video of a feed item: its cover and its source url.
 */
public class FeedItemVideo implements Serializable {

    public String thumbnail;
    public String source;
}

package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A picture of a user's album.
 */
public class Gallery implements Serializable {

    public String url;
}

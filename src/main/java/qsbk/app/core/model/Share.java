package qsbk.app.core.model;

import java.io.Serializable;

/**
 * What a live room is shared with: the page, its title, text and image.
 */
public class Share implements Serializable {
    public String url;
    public String title;
    public String caption;
    public String imageUrl;
}

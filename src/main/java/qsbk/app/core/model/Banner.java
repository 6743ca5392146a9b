package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A banner of a list: its picture and where a tap leads (redirect_type web, live, audio, user, main,
 * charge, auth, edit or withdraw).
 */
public class Banner implements Serializable {

    public long id;
    public String image_url;
    public String redirect_type;
    public String redirect_url;
    public long redirect_id;
    public long redirect_source;
    public long platform_id;
}

package qsbk.app.core.model;

import java.io.Serializable;

/** A banner over the gift box: picture url and where a tap goes (1 web, 2 full web, 3 noble, 4 pay). */
public class GiftBanner implements Serializable {
    public String url;
    public int redirect_type;
    public String redirect_url;
}

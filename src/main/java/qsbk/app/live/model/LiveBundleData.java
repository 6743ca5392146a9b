package qsbk.app.live.model;

import java.io.Serializable;

/**
 * A face-sticker bundle: id, name, icon, zip download url and its md5.
 */
public class LiveBundleData implements Serializable {
    public long sid;
    public String name;
    public String img;
    public String dwn;
    public String m;
}

package qsbk.app.live.model;

import java.io.Serializable;

/** A room admin: avatar, name, level and the user's origin id (s_id) and origin (s). */
public class LiveAdmin implements Serializable {
    public String a;
    public String n;
    public int l;
    public long s_id;
    public long s;
}

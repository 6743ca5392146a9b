/*
 * Holds one gift ranking entry as public fields read from JSON and kept Serializable. Its getters
 * build the avatar and border addresses through ConfigInfoUtil.templateReplace and expose b as the
 * user id.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.utils.ConfigInfoUtil;

public class GiftRankData implements Serializable {

    /**
     * Fixed, so Java serialization stays compatible for as long as this value is not changed.
     */
    private static final long serialVersionUID = 1064771070792860736L;

    public int l;
    public long b;
    public String n;
    public String t;
    public String a;
    /**
     * Gson reads this field from either avatarBorderTemplate or pt and writes
     * avatarBorderTemplate, while Jackson reads and writes pt; avatarBorderPath works the same way
     * with f.
     */
    @SerializedName(value = "avatarBorderTemplate", alternate = "pt")
    @JsonProperty("pt")
    public String avatarBorderTemplate;
    @SerializedName(value = "avatarBorderPath", alternate = "f")
    @JsonProperty("f")
    public String avatarBorderPath;
    public int fl;
    public int u;
    public boolean live;
    public long s;
    public int r;
    public String d;
    public long p;
    public long c;
    public int la;
    public int nj;
    public int nl;

    public String getAvatarBorderUrl() {
        return ConfigInfoUtil.templateReplace(avatarBorderTemplate, avatarBorderPath);
    }

    public String getAvatarUrl() {
        return ConfigInfoUtil.templateReplace(t, a);
    }

    public long getUid() {
        return b;
    }

}

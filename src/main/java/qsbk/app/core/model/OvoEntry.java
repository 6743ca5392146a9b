package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The one-to-one entry card of the 1v1 list ("one_enter"): its title and subtitle, the covers it
 * cycles through, and the position among the first page's feeds where it is inserted.
 */
public class OvoEntry implements Serializable {

    public String title;
    @SerializedName("sub_title")
    public String subTitle;
    public List<String> covers;
    public int index;
}

package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/** A page of the gift box: its id (6 is the bag), name and the gift ids in order. */
public class GiftCategory implements Serializable {
    public long id;
    public String name;
    public List<Long> order;
}

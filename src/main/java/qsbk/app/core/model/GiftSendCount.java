package qsbk.app.core.model;

import java.io.Serializable;

/** A choice of the gift count list: type 0 a preset, 1 a custom count, 2 all of the bag. */
public class GiftSendCount implements Serializable {
    public int type;
    public String count;
    public String label;

    public GiftSendCount(int type, String count, String label) {
        this.type = type;
        this.count = count;
        this.label = label;
    }
}

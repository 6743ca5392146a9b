package qsbk.app.core.model;

import java.io.Serializable;

/**
 * One extra profile entry, such as a hobby label; v is its text.
 */
public class UserExtraItem implements Serializable {

    public String v;
}

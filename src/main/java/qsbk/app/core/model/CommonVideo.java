package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A live room (or video) as lists and the liveDetail request give it.
 */
public class CommonVideo implements Serializable {

    /** 0 when the room is not live. */
    public int status;
    public User author;
}

package qsbk.app.core.model;

/**
 * An enter effect of the remote config: its id and the animation that plays when a user enters a room.
 */
public class EnterAnim {
    public long id;
    /** The animation's image (an animated webp). */
    public String w;
}

package qsbk.app.live.widget.player;

/**
 * Plays the feed video of the page in view of a paged full-screen list (the one showing at least
 * half of it), as {@link GridAutoPlayVideoHelper} does for grids.
 */
public class FeedAutoPlayVideoHelper extends GridAutoPlayVideoHelper {

    public FeedAutoPlayVideoHelper(int videoViewId) {
        super(videoViewId);
    }
}

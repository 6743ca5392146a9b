package qsbk.app.live.widget.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A full-page feed video: an {@link AutoPlayVideoView} that the list starts by itself only while
 * auto-play is on.
 */
public class FeedAutoPlayVideoView extends AutoPlayVideoView {

    private boolean mAutoPlay;

    public FeedAutoPlayVideoView(Context context) {
        super(context);
    }

    public FeedAutoPlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    @Override
    public boolean play() {
        return mAutoPlay && super.play();
    }
}

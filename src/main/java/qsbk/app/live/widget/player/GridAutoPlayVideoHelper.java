/*
 * Keeps at most one AutoPlayVideoView playing among a RecyclerView's children. After
 * attachToRecyclerView, every switch to the idle scroll state and every global layout runs
 * checkPlay, which picks a card and stops the one that played before. onPause stops playback and
 * blocks checks until onResume, and onDestroy also removes both listeners.
 */
package qsbk.app.live.widget.player;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Plays one preview at a time in a grid: when the list settles (and after each layout), the first
 * card whose player (the view with the given id) shows at least half of it and has a stream plays;
 * every other card stops. Paused, nothing plays.
 */
public class GridAutoPlayVideoHelper {

    private final int mPlayerViewId;
    private RecyclerView mRecyclerView;
    private AutoPlayVideoView mCurrent;
    private boolean mPaused;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                checkPlay();
            }
        }
    };
    /**
     * A layout pass can change which card is in view without any scrolling, so it triggers the
     * same check.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::checkPlay;

    public GridAutoPlayVideoHelper(int playerViewId) {
        mPlayerViewId = playerViewId;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(mScrollListener);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void onResume() {
        mPaused = false;
        checkPlay();
    }

    public void onPause() {
        mPaused = true;
        stopCurrent();
    }

    public void onDestroy() {
        onPause();
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mRecyclerView = null;
        }
    }

    private void checkPlay() {
        // Checks during a scroll are skipped, because the idle-state callback runs one as soon as
        // the list stops.
        if (mPaused || mRecyclerView == null || mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        AutoPlayVideoView next = null;
        Rect rect = new Rect();
        for (int i = 0; i < mRecyclerView.getChildCount() && next == null; i++) {
            View player = mRecyclerView.getChildAt(i).findViewById(mPlayerViewId);
            if (player instanceof AutoPlayVideoView && ((AutoPlayVideoView) player).hasVideoPath()
                    && player.getLocalVisibleRect(rect) && rect.height() * 2 >= player.getHeight()) {
                next = (AutoPlayVideoView) player;
            }
        }
        if (next != mCurrent) {
            stopCurrent();
        }
        // mCurrent takes the card only if play() returns true, so a card that declines, such as a
        // feed view with auto-play off, leaves nothing current.
        if (next != null && next.play()) {
            mCurrent = next;
        }
    }

    private void stopCurrent() {
        if (mCurrent != null) {
            mCurrent.stop();
            mCurrent = null;
        }
    }
}

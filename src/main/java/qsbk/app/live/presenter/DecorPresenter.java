package qsbk.app.live.presenter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.live.R;

/**
 * The room's decoration over the video; a PK hides it, a swipe between rooms stops its animation.
 */
public class DecorPresenter extends LivePresenter {

    private final View mDecorView;

    public DecorPresenter(FragmentActivity activity) {
        super(activity);
        mDecorView = findViewById(R.id.iv_live_decor);
    }

    public void setVisibility(int visibility) {
        if (mDecorView != null) {
            mDecorView.setVisibility(visibility);
        }
    }

    /** Stops the decoration's animation, and hides it with clear. */
    public void stopAnimation(boolean clear) {
        if (mDecorView == null) {
            return;
        }
        mDecorView.clearAnimation();
        if (clear) {
            mDecorView.setVisibility(View.GONE);
        }
    }
}

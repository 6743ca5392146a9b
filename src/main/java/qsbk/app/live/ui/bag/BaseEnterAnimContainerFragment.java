package qsbk.app.live.ui.bag;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;

/**
 * A page that can play a user's enter effect over its content (its layout holds the enter view:
 * enter_anim_view with enter_anim_image and enter_anim_text); child pages hand their previews here.
 */
public abstract class BaseEnterAnimContainerFragment extends BaseFragment {

    private static final long ENTER_ANIM_DURATION = 3000;

    private final Runnable mHideEnterAnim = () -> setEnterViewVisibility(View.GONE);

    /** Shows who enters with their effect's animation, then hides it again. */
    public void showEnterAnim(LiveEnterMessage message) {
        View enterView = findViewById(R.id.enter_anim_view);
        if (enterView == null || message.m == null || message.m.u == null) {
            return;
        }
        ((SimpleDraweeView) findViewById(R.id.enter_anim_image)).setImageURI(message.m.m);
        ((TextView) findViewById(R.id.enter_anim_text)).setText(getString(R.string.live_enter_anim_text, message.m.u.name));
        setEnterViewVisibility(View.VISIBLE);
        enterView.removeCallbacks(mHideEnterAnim);
        enterView.postDelayed(mHideEnterAnim, ENTER_ANIM_DURATION);
    }

    private void setEnterViewVisibility(int visibility) {
        View enterView = findViewById(R.id.enter_anim_view);
        if (enterView != null) {
            enterView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(enterView, visibility);
        }
    }
}

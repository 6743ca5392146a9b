package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * The room's operation buttons. The anchor's punch-in has no caller and no endpoint in the first
 * commit, so it does nothing yet.
 */
public class LiveButtonPresenter extends LivePresenter {

    public LiveButtonPresenter(FragmentActivity activity) {
        super(activity);
    }

    public void doPunchIn() {
    }
}

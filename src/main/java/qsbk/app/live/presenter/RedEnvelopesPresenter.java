package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * The room's red envelopes: they sit below the room's top-right operation entry.
 */
public class RedEnvelopesPresenter extends LivePresenter {

    private int mTopOffset;

    public RedEnvelopesPresenter(FragmentActivity activity) {
        super(activity);
    }

    /** The bottom edge of the top-right entry, which the envelopes keep below. */
    public void asyncUpdateRedEnvelopesLocation(int topOffset) {
        mTopOffset = topOffset;
    }
}

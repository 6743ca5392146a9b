package qsbk.app.live.widget.pk;

import android.app.Activity;

import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;

/**
 * The invited anchor said no: pick another anchor from the list, or (where random matching is
 * offered) ask for a random match.
 */
public class PkRejectDialog extends PkAnchorDialog {

    private final boolean mShowRandomMatch;

    public PkRejectDialog(Activity activity, PkAnchor anchor, PkMatchListener listener, boolean showRandomMatch) {
        super(activity, anchor, 0, listener);
        mShowRandomMatch = showRandomMatch;
    }

    @Override
    protected void showTips(long leftTime) {
        mTips.setText(R.string.live_pk_rejected_tips);
    }

    @Override
    protected int getNegativeText() {
        return R.string.live_pk_choose_other;
    }

    @Override
    protected int getPositiveText() {
        return mShowRandomMatch ? R.string.live_pk_random_match : 0;
    }

    @Override
    protected void onNegative() {
        mListener.showPkListDialog(0);
    }

    @Override
    protected void onPositive() {
        mListener.onPKRandomMatchRequest(true);
    }
}

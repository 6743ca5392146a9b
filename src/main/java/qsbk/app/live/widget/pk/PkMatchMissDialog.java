/*
 * A random match found nobody: shows the reason from setTips and asks the listener for a new
 * match, passing false for dismissList.
 */
package qsbk.app.live.widget.pk;

import android.app.Activity;

import qsbk.app.live.R;

/**
 * A random match found nobody: the reason, and a button to match again.
 */
public class PkMatchMissDialog extends PkAnchorDialog {

    private String mTipsText;

    public PkMatchMissDialog(Activity activity, PkMatchListener listener) {
        super(activity, null, 0, listener);
    }

    /**
     * Keeps the text so showTips can set it later, since mTips is null until the view is built.
     */
    public void setTips(String tips) {
        mTipsText = tips;
        if (mTips != null) {
            mTips.setText(tips);
        }
    }

    @Override
    protected void showTips(long leftTime) {
        mTips.setText(mTipsText);
    }

    @Override
    protected int getNegativeText() {
        return R.string.live_pk_got_it;
    }

    @Override
    protected int getPositiveText() {
        return R.string.live_pk_match_again;
    }

    @Override
    protected void onPositive() {
        mListener.onPKRandomMatchRequest(false);
    }
}

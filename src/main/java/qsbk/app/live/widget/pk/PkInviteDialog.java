package qsbk.app.live.widget.pk;

import android.app.Activity;

import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;

/**
 * Another anchor invites this one to a PK (or a random match found this one): accept or reject
 * before the seconds are over.
 */
public class PkInviteDialog extends PkAnchorDialog {

    private final boolean mIsRandom;

    public PkInviteDialog(Activity activity, PkAnchor inviter, int leftTime, PkMatchListener listener, boolean isRandom) {
        super(activity, inviter, leftTime, listener);
        mIsRandom = isRandom;
    }

    @Override
    protected void showTips(long leftTime) {
        mTips.setText(getContext().getString(mIsRandom ? R.string.live_pk_invite_random_tips : R.string.live_pk_invite_tips, leftTime));
    }

    @Override
    protected int getNegativeText() {
        return R.string.live_pk_reject;
    }

    @Override
    protected int getPositiveText() {
        return R.string.live_pk_accept_action;
    }

    @Override
    protected void onNegative() {
        mListener.onPKReject(mAnchor);
    }

    @Override
    protected void onPositive() {
        mListener.onPKAccept(mAnchor);
    }
}

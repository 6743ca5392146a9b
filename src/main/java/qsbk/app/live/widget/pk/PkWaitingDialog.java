package qsbk.app.live.widget.pk;

import android.app.Activity;

import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;

/**
 * This anchor waits for the invited anchor to answer: cancel the invitation, or fold the dialog into
 * the PK status bar, which keeps counting.
 */
public class PkWaitingDialog extends PkAnchorDialog {

    public PkWaitingDialog(Activity activity, PkAnchor anchor, long secondUntilFinished, PkMatchListener listener) {
        super(activity, anchor, secondUntilFinished, listener);
    }

    /** The invited anchor's room, as the server tells it. */
    public void setAnchorRoomId(long roomId) {
        mAnchor.room_id = roomId;
    }

    public void setLeftTime(int leftTime) {
        mLeftTime = leftTime;
        if (isShowing()) {
            startCountDown();
        }
    }

    @Override
    protected void showTips(long leftTime) {
        mTips.setText(getContext().getString(R.string.live_pk_waiting_tips, leftTime));
    }

    @Override
    protected int getNegativeText() {
        return R.string.live_pk_invite_cancel_action;
    }

    @Override
    protected int getPositiveText() {
        return R.string.live_pk_fold;
    }

    @Override
    protected void onNegative() {
        mListener.onPkMatchCancelPost(mAnchor);
    }

    @Override
    protected void onPositive() {
        mListener.showPkWaiting(mLeftTime, mAnchor);
    }
}

/*
 * Base for the PK dialogs about one anchor. It shows the anchor's avatar and name, or hides both
 * when there is no anchor, plus a tip the subclass writes and up to two buttons. Each button runs
 * the subclass's action and then closes the dialog. initData starts a countdown of mLeftTime
 * seconds that updates the tip about twice a second and dismisses the dialog at zero. Any dismiss
 * cancels the timer.
 */
package qsbk.app.live.widget.pk;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;

/**
 * The frame of the PK dialogs about one anchor (invite, waiting, reject, match miss): the anchor's
 * avatar and name, a tip that may count seconds down, and up to two buttons. The dialog closes when
 * its seconds are over.
 */
abstract class PkAnchorDialog extends BaseDialog {

    protected final PkAnchor mAnchor;
    protected final PkMatchListener mListener;
    protected long mLeftTime;
    protected TextView mTips;
    private CountDownTimer mTimer;

    PkAnchorDialog(Activity activity, PkAnchor anchor, long leftTime, PkMatchListener listener) {
        super(activity, R.style.SimpleDialog);
        mAnchor = anchor;
        mLeftTime = leftTime;
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_anchor;
    }

    @Override
    protected void initView() {
        SimpleDraweeView avatar = $(R.id.iv_avatar);
        TextView name = $(R.id.tv_name);
        if (mAnchor != null) {
            avatar.setImageURI(mAnchor.Avatar);
            name.setText(mAnchor.Name);
        } else {
            avatar.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
        }
        mTips = $(R.id.tv_tips);
        bindButton($(R.id.btn_negative), getNegativeText(), this::onNegative);
        bindButton($(R.id.btn_positive), getPositiveText(), this::onPositive);
    }

    private void bindButton(TextView button, int text, Runnable action) {
        // A text id of 0 hides the button, so a subclass with only one action returns 0 for the
        // other.
        if (text == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            action.run();
            dismiss();
        });
    }

    @Override
    protected void initData() {
        startCountDown();
    }

    protected void startCountDown() {
        // Cancelling first means startCountDown can run again, for example after mLeftTime
        // changes, without two timers running.
        cancelCountDown();
        showTips(mLeftTime);
        // The tip is shown once even with no time left, but then no timer starts, so the dialog
        // stays open until a button or dismiss closes it.
        if (mLeftTime <= 0) {
            return;
        }
        mTimer = new CountDownTimer(mLeftTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds so the tip does not show 0 early. With 10 s, a tick
                // at 9499 ms left gives (9499 + 999) / 1000 = 10.
                mLeftTime = (millisUntilFinished + 999) / 1000;
                showTips(mLeftTime);
            }

            @Override
            public void onFinish() {
                mLeftTime = 0;
                dismiss();
            }
        };
        mTimer.start();
    }

    private void cancelCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss cancels the timer, so it cannot tick or dismiss again after the dialog has
        // closed.
        cancelCountDown();
        super.dismiss();
    }

    /** The tip with the seconds left (0 when nothing counts down). */
    protected abstract void showTips(long leftTime);

    /** A button's text, or 0 for no such button. */
    protected abstract int getNegativeText();

    protected abstract int getPositiveText();

    protected void onNegative() {
    }

    protected void onPositive() {
    }
}

package qsbk.app.live.widget.pk;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.live.R;

/**
 * A PK prop at work on one anchor's side (healing salve or fog): the seconds it still works, hidden
 * once they are over. A fog hides that side's points text until it lifts; after an erase the side
 * is immune to fog for a while, which shows too.
 */
public class PkPropView extends AppCompatTextView {

    private CountDownTimer mTimer;

    public PkPropView(Context context) {
        this(context, null);
    }

    public PkPropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDown(int seconds) {
        setCountDown(seconds, null);
    }

    /**
     * valueView: the side's points text, hidden while the prop works.
     */
    public void setCountDown(int seconds, TextView valueView) {
        start(seconds, R.string.live_pk_prop_count_down, valueView);
    }

    public void setFogDisableTime(int seconds) {
        start(seconds, R.string.live_pk_fog_disable_count_down, null);
    }

    private void start(int seconds, int format, TextView valueView) {
        releaseResource();
        if (valueView != null) {
            valueView.setVisibility(seconds > 0 ? INVISIBLE : VISIBLE);
        }
        if (seconds <= 0) {
            return;
        }
        setVisibility(VISIBLE);
        mTimer = new CountDownTimer(seconds * 1000L, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(getContext().getString(format, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                setVisibility(GONE);
                if (valueView != null) {
                    valueView.setVisibility(VISIBLE);
                }
            }
        };
        mTimer.start();
    }

    public void releaseResource() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setVisibility(GONE);
    }
}

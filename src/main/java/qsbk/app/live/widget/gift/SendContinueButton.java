package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The continue-send button: a wave runs around it for a while after a send; each wave repeat
 * while it is held down is another send, and the wave's end closes the continue-send panel.
 */
public class SendContinueButton extends AppCompatTextView {
    private static final int WAVES = 5;
    private final ValueAnimator mWave = ValueAnimator.ofFloat(0f, 1f);
    private boolean mPressed;
    private boolean mRestarting;

    public SendContinueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWave.setDuration(600);
        mWave.setRepeatCount(WAVES - 1);
        mWave.addUpdateListener(animation -> invalidate());
    }

    public void setOnWaveAnimListener(Animator.AnimatorListener listener) {
        mWave.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mRestarting) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Repeats send again only while the button is held.
                if (mPressed) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
    }

    /** Starts the wave afresh (a send). */
    public void startWave() {
        mRestarting = true;
        mWave.cancel();
        mRestarting = false;
        mWave.start();
    }

    public void onPressDown() {
        mPressed = true;
        startWave();
    }

    public void onPressUp() {
        mPressed = false;
    }
}

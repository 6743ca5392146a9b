package qsbk.app.business.mission;

import android.os.Handler;
import android.os.Looper;

/**
 * A count-down on the main thread that can be paused and started again where it stopped. Every
 * interval it calls {@link #onTick(long)} with the time left, and {@link #onFinish()} once none is left.
 */
public abstract class PauseableCountDownTimer {

    private final long mInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mMillisLeft;
    private boolean mRunning;
    private boolean mPaused;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mMillisLeft -= mInterval;
            onTick(Math.max(mMillisLeft, 0));
            if (mMillisLeft <= 0) {
                mRunning = false;
                onFinish();
            } else if (mRunning) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    /**
     * @param millisInFuture the time to count down
     * @param totalCountdown the full time of the count-down, of which millisInFuture is left
     * @param countDownInterval the time between ticks
     */
    public PauseableCountDownTimer(long millisInFuture, long totalCountdown, long countDownInterval) {
        mMillisLeft = Math.min(millisInFuture, totalCountdown);
        mInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized void start() {
        mPaused = false;
        if (!mRunning && mMillisLeft > 0) {
            mRunning = true;
            mHandler.postDelayed(mTick, mInterval);
        }
    }

    public synchronized void pause() {
        mPaused = true;
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public boolean isPaused() {
        return mPaused;
    }
}

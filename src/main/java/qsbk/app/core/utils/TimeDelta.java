package qsbk.app.core.utils;

import android.os.SystemClock;

/**
 * Times a stretch from its creation: {@link #getDeltaSecond()} is the whole seconds gone since then.
 */
public class TimeDelta {

    private final long mStartTime = SystemClock.elapsedRealtime();

    public long getDeltaSecond() {
        return (SystemClock.elapsedRealtime() - mStartTime) / 1000;
    }
}

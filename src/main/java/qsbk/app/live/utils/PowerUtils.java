/*
 * Wraps one screen-bright wake lock that turns the screen on when acquired; callers switch it on
 * and off with handleWakeLock.
 */
package qsbk.app.live.utils;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on and wakes the device while a call rings.
 */
public class PowerUtils {

    private final PowerManager.WakeLock mWakeLock;

    public PowerUtils(Activity activity) {
        PowerManager pm = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "live:ovo_call");
        // Not reference counted, so one release undoes any number of acquires.
        mWakeLock.setReferenceCounted(false);
    }

    public void handleWakeLock(boolean acquire) {
        if (acquire) {
            // The lock releases itself after ten minutes (600000 ms) if it is never switched off.
            mWakeLock.acquire(10 * 60 * 1000L);
        } else if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}

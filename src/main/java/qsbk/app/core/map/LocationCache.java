package qsbk.app.core.map;

import android.os.SystemClock;

/**
 * The last location fix of this run, with the time it came.
 */
public class LocationCache {

    private static final LocationCache INSTANCE = new LocationCache();

    private Location mLocation;
    private long mTime;

    public static LocationCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setLocation(Location location) {
        mLocation = location;
        mTime = SystemClock.elapsedRealtime();
    }

    /** The cached fix if it is at most maxAgeMs old, else null. */
    public synchronized Location getLocation(long maxAgeMs) {
        if (mLocation == null || SystemClock.elapsedRealtime() - mTime > maxAgeMs) {
            return null;
        }
        return mLocation;
    }
}

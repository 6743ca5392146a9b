package qsbk.app.core.map;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * The device's location: the location manager (on Android's LocationManager) and the last good
 * fix saved across runs.
 */
public class NearbyEngine {

    private static final String KEY_LAST_LOCATION = "last_location";
    private static final String KEY_LAST_LOCATION_TIME = "last_location_time";
    /** A saved fix older than this counts as expired. */
    private static final long SAVED_LOCATION_EXPIRE = 24 * 60 * 60 * 1000L;

    private static final NearbyEngine INSTANCE = new NearbyEngine();

    private SystemLocationManager mLocationManager;

    public static NearbyEngine instance() {
        return INSTANCE;
    }

    /** The location manager of the current app context. */
    public synchronized ILocationManager getLastLocationManager() {
        Context context = AppUtils.getInstance().getAppContext();
        if (mLocationManager == null || mLocationManager.getContext() != context) {
            mLocationManager = new SystemLocationManager(context);
        }
        return mLocationManager;
    }

    public boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void saveLastLocationToLocal(Location location) {
        if (location == null) {
            return;
        }
        PreferenceUtils.instance().putString(KEY_LAST_LOCATION, AppUtils.toJson(location));
        PreferenceUtils.instance().putLong(KEY_LAST_LOCATION_TIME, System.currentTimeMillis());
    }

    /** The saved fix, or null when there is none or it has expired and includeExpired is false. */
    public static Location getLastSavedLocation(boolean includeExpired) {
        String json = PreferenceUtils.instance().getString(KEY_LAST_LOCATION, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        long age = System.currentTimeMillis() - PreferenceUtils.instance().getLong(KEY_LAST_LOCATION_TIME, 0);
        if (!includeExpired && age > SAVED_LOCATION_EXPIRE) {
            return null;
        }
        return AppUtils.fromJson(json, Location.class);
    }
}

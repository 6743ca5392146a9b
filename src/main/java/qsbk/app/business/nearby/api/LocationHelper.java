package qsbk.app.business.nearby.api;

import qsbk.app.core.map.Location;
import qsbk.app.core.map.LocationCache;

/**
 * The last known position of the device, 0 when none is known.
 */
public class LocationHelper {

    public static double getLongitude() {
        Location location = LocationCache.getInstance().getLocation(Long.MAX_VALUE);
        return location == null ? 0 : location.longitude;
    }

    public static double getLatitude() {
        Location location = LocationCache.getInstance().getLocation(Long.MAX_VALUE);
        return location == null ? 0 : location.latitude;
    }
}

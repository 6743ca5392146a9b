package qsbk.app.core.map;

import java.io.Serializable;

/**
 * A location fix with its place names; code is the locating result code (61 GPS, 161 network).
 */
public class Location implements Serializable {

    /** A coordinate that stands for "no position". */
    public static final double NON_LOCATION = -1;

    public double latitude;
    public double longitude;
    public String province;
    public String city;
    public String district;
    public int code;

    /** A real fix: both coordinates set (not NON_LOCATION) and a city to show. */
    public boolean isValid() {
        return latitude != NON_LOCATION && longitude != NON_LOCATION && city != null && !city.isEmpty();
    }
}

package qsbk.app.core.map;

/**
 * Receives the result of a location request: locType 61 (GPS fix) or 161 (network fix) with the
 * place, or a failure code (62 no fix, 167 no permission or no provider).
 */
public interface ILocationCallback {

    void onLocation(int locType, double lat, double lng, String province, String district, String city);
}

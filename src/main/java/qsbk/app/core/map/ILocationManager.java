package qsbk.app.core.map;

/**
 * A location source. getLocation returns 0 when the request is accepted (the callback gets the
 * result) or 6 when requests come too often, in which case the caller asks again later.
 */
public interface ILocationManager {

    int RESULT_OK = 0;
    int RESULT_TOO_FREQUENT = 6;

    int getLocation(ILocationCallback callback);

    void remove(ILocationCallback callback);

    void stop();
}

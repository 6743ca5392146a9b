package qsbk.app.core.utils;

import qsbk.app.core.ext.CommonExt;

/**
 * The device's network state.
 */
public class NetworkUtils {

    private static final NetworkUtils INSTANCE = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    public boolean isNetworkAvailable() {
        return CommonExt.isNetworkConnected(AppUtils.getInstance().getAppContext());
    }
}

/*
 * Classifies the active connection through ConnectivityManager, reads the Wi-Fi MAC address from
 * WifiManager, and asks CommonExt whether the network is connected. It uses one shared instance
 * and always goes through the application context.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import qsbk.app.core.ext.CommonExt;

/**
 * The device's network: its type ({@link #NETWORK_NONE}, {@link #NETWORK_WIFI},
 * {@link #NETWORK_MOBILE} or {@link #NETWORK_OTHER}) and the Wi-Fi MAC address.
 */
public class NetworkUtils {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    /**
     * Created eagerly when the class loads.
     */
    private static final NetworkUtils sInstance = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return sInstance;
    }

    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is only connecting counts as NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            // Any other transport, such as Ethernet or Bluetooth, becomes NETWORK_OTHER.
            default:
                return NETWORK_OTHER;
        }
    }

    public String getLocalMacAddressFromWifiInfo() {
        WifiManager wifi = (WifiManager) AppUtils.getInstance().getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // An empty string stands for no Wi-Fi service or no connection info.
        return info == null ? "" : info.getMacAddress();
    }

    public boolean isNetworkAvailable() {
        return CommonExt.isNetworkConnected(AppUtils.getInstance().getAppContext());
    }
}

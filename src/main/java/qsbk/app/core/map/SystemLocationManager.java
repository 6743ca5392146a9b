/*
 * Serves location requests through a main-thread handler. getLocation throttles calls, registers
 * the callback and picks a provider, then either replays a recent last-known fix or starts one
 * single update guarded by a timeout. A fix is reverse-geocoded on a single-thread executor and
 * handed back to the main handler, where deliver sends the same result to every registered
 * callback. mProvider marks a pending update and is cleared when a fix arrives, on timeout, when
 * that provider is disabled and on stop. Callbacks stay registered until remove is called.
 */
package qsbk.app.core.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.core.utils.LogUtils;

/**
 * {@link ILocationManager} on Android's LocationManager: a recent last-known fix, else one fresh
 * update, from GPS (code 61) or the network (code 161), with the place names from the Geocoder.
 * Without permission or an enabled provider the callbacks get code 167; a provider that gives no
 * fix gives 62.
 */
class SystemLocationManager implements ILocationManager, LocationListener {

    private static final String TAG = "SystemLocationManager";
    static final int CODE_GPS = 61;
    static final int CODE_NO_FIX = 62;
    static final int CODE_NETWORK = 161;
    static final int CODE_UNAVAILABLE = 167;
    private static final long MIN_REQUEST_INTERVAL = 1000;
    private static final long LAST_KNOWN_MAX_AGE = 2 * 60 * 1000;
    private static final long FIX_TIMEOUT = LAST_KNOWN_MAX_AGE;

    private final Context mContext;
    private final LocationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mGeocodeExecutor = Executors.newSingleThreadExecutor();
    private final Set<ILocationCallback> mCallbacks = new LinkedHashSet<>();
    /**
     * Starts one interval in the past so the first call passes the throttle even when
     * elapsedRealtime is still small.
     */
    private long mLastRequestTime = -MIN_REQUEST_INTERVAL;
    /**
     * Non-null only while a single update is outstanding.
     */
    private String mProvider;
    private final Runnable mTimeout = this::onTimeout;

    SystemLocationManager(Context context) {
        mContext = context;
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    Context getContext() {
        return mContext;
    }

    @Override
    public int getLocation(ILocationCallback callback) {
        long now = SystemClock.elapsedRealtime();
        // For example, calls at 5000 ms and 5400 ms give 400 < 1000, so the second returns
        // RESULT_TOO_FREQUENT before its callback is registered.
        if (now - mLastRequestTime < MIN_REQUEST_INTERVAL) {
            return RESULT_TOO_FREQUENT;
        }
        mLastRequestTime = now;
        mCallbacks.add(callback);
        String provider = pickProvider();
        if (provider == null) {
            // The failure is posted rather than delivered inline, so the callback runs after
            // getLocation has returned RESULT_OK.
            mHandler.post(() -> deliver(CODE_UNAVAILABLE, null));
            return RESULT_OK;
        }
        android.location.Location last = mManager.getLastKnownLocation(provider);
        // Location.getTime is wall-clock time, hence currentTimeMillis here; a fix 90 s old is
        // reused, one 150 s old is not.
        if (last != null && System.currentTimeMillis() - last.getTime() <= LAST_KNOWN_MAX_AGE) {
            mHandler.post(() -> onLocationChanged(last));
        } else if (mProvider == null) {
            mProvider = provider;
            mManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            // Any earlier timeout is cleared before a new two-minute one is armed.
            mHandler.removeCallbacks(mTimeout);
            mHandler.postDelayed(mTimeout, FIX_TIMEOUT);
        }
        return RESULT_OK;
    }

    private void onTimeout() {
        // Does nothing when a fix or provider loss has already cleared the pending request.
        if (mProvider != null) {
            mManager.removeUpdates(this);
            mProvider = null;
            deliver(CODE_NO_FIX, null);
        }
    }

    /** The enabled provider to ask, GPS first; null without permission or provider. */
    private String pickProvider() {
        if (mManager == null) {
            return null;
        }
        boolean fine = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Fine permission counts as coarse, so either grant lets the network provider be tried.
        boolean coarse = fine || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fine && mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (coarse && mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    @Override
    public void onLocationChanged(android.location.Location fix) {
        mProvider = null;
        // The code follows the fix's own provider, so a network fix replayed from
        // getLastKnownLocation still reports 161.
        final int code = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? CODE_GPS : CODE_NETWORK;
        // Geocoder lookups can block, so they run on the worker thread. The Location is then built
        // and delivered on the main handler.
        mGeocodeExecutor.execute(() -> {
            Address address = geocode(fix.getLatitude(), fix.getLongitude());
            mHandler.post(() -> {
                Location location = new Location();
                location.latitude = fix.getLatitude();
                location.longitude = fix.getLongitude();
                // Without an address the place fields stay null, but the coordinates are kept.
                if (address != null) {
                    location.province = address.getAdminArea();
                    location.city = address.getLocality();
                    location.district = address.getSubLocality();
                }
                deliver(code, location);
            });
        });
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only the provider of the pending request counts; disabling any other is ignored.
        if (provider.equals(mProvider)) {
            mProvider = null;
            deliver(CODE_NO_FIX, null);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private Address geocode(double lat, double lng) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(lat, lng, 1);
            // Asks for at most one result and takes the first; an empty list or any exception
            // gives null, which leaves the place names unset.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            LogUtils.w(TAG, "geocode failed", e);
            return null;
        }
    }

    private void deliver(int code, Location location) {
        // Iterates a copy, so a callback may call remove during delivery.
        for (ILocationCallback callback : new ArrayList<>(mCallbacks)) {
            if (location == null) {
                callback.onLocation(code, 0, 0, null, null, null);
            } else {
                // The interface takes district before city.
                callback.onLocation(code, location.latitude, location.longitude, location.province, location.district, location.city);
            }
        }
    }

    @Override
    public void remove(ILocationCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void stop() {
        // The pending timeout is left posted here; it does nothing once mProvider is null.
        if (mManager != null && mProvider != null) {
            mManager.removeUpdates(this);
        }
        mProvider = null;
    }
}

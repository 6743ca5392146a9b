/*
 * Fetches the device location for a lifecycle owner through a location manager taken from
 * NearbyEngine and hands each result to a callback. The lifecycle drives it: creation calls
 * getLocation(), changing enabled while at least STARTED requests again, and destruction stops the
 * manager, detaches this delegate and drops pending retries. onLocation() either stores and caches
 * a result, or counts the failure and then retries or falls back to a saved location.
 */
package qsbk.app.core.map

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import qsbk.app.core.utils.LogUtils

class LocationDelegate @JvmOverloads constructor(
    private val lifecycle: Lifecycle,
    enabled: Boolean = true,
    private var callback: ((location: Location) -> Unit)? = null,
    private var failedCallback: (() -> Unit)? = null
) :
    ILocationCallback, LifecycleObserver {

    var location: Location? = null
    private var fetchLocationFailedCount: Int = 0

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Setting this while the lifecycle is at least STARTED calls getLocation() at once, which
     * sends a request only when the new value is true.
     */
    var enabled: Boolean = enabled
        set(value) {
            field = value
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                getLocation()
            }
        }

    //所在城市
    val city: String
        get() {
            return location?.city ?: ""
        }

    /**
     * Throws if called before getLocation() has assigned the manager or after onDestroy() has
     * cleared it.
     */
    private fun getLocationManager(): ILocationManager {
        return _locationManager!!
    }

    private var _locationManager: ILocationManager? = null

    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun getLocation() {
        if (_locationManager == null) {
            _locationManager = NearbyEngine.instance().lastLocationManager
        }
        if (enabled) {
            getLocationManager().getLocation(this)
        }
    }

    override fun onLocation(locType: Int, lat: Double, lng: Double, province: String?, district: String?, city: String?) {

        // Only these type codes count as a result; any other code goes to the failure branch
        // below.
        if (locType == 61 || locType == 65 || locType == 66 || locType == 68 || locType == 161 || locType == 0) {
            //没有位置对象,new 一个
            if (location == null) {
                location = Location()
            }
            location?.let {
                it.latitude = lat
                it.longitude = lng
                it.province = province
                it.city = city
                it.code = locType
                it.district = district
                callback?.invoke(it)

                // Runs after the callback, so the callback sees the filled location before this
                // delegate is removed from the manager.
                getLocationManager().remove(this)
                LocationCache.getInstance().setLocation(location)

                //肯定是成功的定位，立即保存下，app再次打开获取到
                if (locType == 161 || locType == 0) {
                    NearbyEngine.saveLastLocationToLocal(location)
                }
            }
        } else {
            // The counter resets only on reaching 2, so every second failure loads the saved
            // location instead of requesting again: failure one re-requests, failure two resets to
            // 0 and calls neither callback.
            fetchLocationFailedCount++
            if (fetchLocationFailedCount >= 2) {
                fetchLocationFailedCount = 0
                NearbyEngine.getLastSavedLocation(true)?.let { local ->
                    this.location = local
                }
            } else {
                //定位失败
                val ret = getLocationManager().getLocation(this)
                LogUtils.d("LocationDelegate", "onLocation: ret = %d", ret)
                // A return of 6 schedules one more request on the main thread after 2000 ms, which
                // onDestroy() cancels if still pending; any other return reports failure.
                if (ret == 6) {
                    handler.postDelayed({
                        getLocationManager().getLocation(this)
                    }, 2000)
                } else {
                    failedCallback?.invoke()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        callback = null
        failedCallback = null
        if (_locationManager != null) {
            _locationManager!!.stop()
            _locationManager!!.remove(this)
            _locationManager = null
        }
        handler.removeCallbacksAndMessages(null)
    }
}

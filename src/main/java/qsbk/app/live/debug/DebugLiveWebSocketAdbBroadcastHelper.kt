/*
 * Ties the adb broadcast receiver to a lifecycle owner. init adds an observer, onCreate registers
 * the receiver for ADB_ACTION, and onDestroy unregisters it and drops the reference. The owner
 * must be a Context, such as an activity; any other owner gets no receiver.
 */
package qsbk.app.live.debug

import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class DebugLiveWebSocketAdbBroadcastHelper : DefaultLifecycleObserver {

    private var mLiveWebSocketAdbBroadcastReceiver: LiveWebSocketAdbBroadcast? = LiveWebSocketAdbBroadcast()

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if (owner is Context) {
            mLiveWebSocketAdbBroadcastReceiver?.apply {
                owner.registerReceiver(this, IntentFilter().apply {
                    addAction(LiveWebSocketAdbBroadcast.ADB_ACTION)
                })
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        if (owner is Context) {
            mLiveWebSocketAdbBroadcastReceiver?.apply {
                owner.unregisterReceiver(this)
            }
        }
        // Cleared after unregistering, so a repeated onDestroy skips the unregister call.
        mLiveWebSocketAdbBroadcastReceiver = null
    }

    companion object {
        @JvmStatic
        fun init(owner: LifecycleOwner) {
            // Each call adds a new observer with its own receiver, so two calls on one owner
            // register two receivers.
            owner.lifecycle.addObserver(DebugLiveWebSocketAdbBroadcastHelper())
        }
    }
}

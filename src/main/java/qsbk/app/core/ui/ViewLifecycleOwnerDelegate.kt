/*
 * Exposes a lifecycle for a single View. Attaching the view to a window moves it to CREATED. The
 * owner must forward visibility changes to onVisibilityChanged, which moves it between STARTED and
 * CREATED. Detaching the view destroys it.
 */
package qsbk.app.core.ui

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

class ViewLifecycleOwnerDelegate(val view: View)
    : ViewLifecycleOwner, View.OnAttachStateChangeListener {
    /**
     * The registry holds all lifecycle state; getLifecycle hands it out so observers follow the
     * view's attach and visibility events.
     */
    private val mLifecycleRegistry = LifecycleRegistry(this)

    init {
        view.addOnAttachStateChangeListener(this)
    }

    /**
     * Has no effect before the view has been attached. For example, VISIBLE while CREATED moves to
     * STARTED, and INVISIBLE or GONE moves back to CREATED.
     */
    fun onVisibilityChanged(visibility: Int) {
        if (mLifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            when (visibility) {
                View.VISIBLE -> mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
                View.INVISIBLE -> mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                View.GONE -> mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }
        }
    }

    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    override fun onViewAttachedToWindow(v: View) {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    /**
     * ON_DESTROY is sent only once. Removing the listener afterwards stops a later attach from
     * sending ON_CREATE to a registry that is already destroyed.
     */
    override fun onViewDetachedFromWindow(v: View) {
        if (mLifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED) && mLifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }
        view.removeOnAttachStateChangeListener(this)
    }
}

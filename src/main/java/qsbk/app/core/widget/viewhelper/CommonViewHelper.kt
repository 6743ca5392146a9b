/*
 * Looks up views beneath one view using its context; the cache clears on destroy only when that
 * view is a ViewLifecycleOwner.
 */
package qsbk.app.core.widget.viewhelper

import android.content.Context
import android.view.View
import qsbk.app.core.ui.ViewLifecycleOwner

class CommonViewHelper(
    val view: View
) : ViewHelper() {
    
    init {
        if (view is ViewLifecycleOwner) {
            view.lifecycle.addObserver(this)
        }
    }
    
    override fun context(): Context = view.context
    
    override fun <T : View?> findViewById(viewId: Int): T? {
        return view.findViewById(viewId)
    }
}

/*
 * Looks up views through a window. It binds no lifecycle itself, so its cache clears only if a
 * caller registers it as an observer.
 */
package qsbk.app.core.widget.viewhelper

import android.content.Context
import android.view.View
import android.view.Window

class WindowViewHelper(
    val window: Window
) : ViewHelper() {
    
    override fun context(): Context = window.context
    
    override fun <T : View?> findViewById(viewId: Int): T? {
        return window.findViewById(viewId)
    }
}

/*
 * Resolves views through the activity and returns its application context; the view cache clears
 * when the activity is destroyed.
 */
package qsbk.app.core.widget.viewhelper

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity

class ActivityViewHelper(
    val activity: ComponentActivity
) : ViewHelper() {
    
    init {
        bindLifecycle(activity)
    }
    
    override fun context(): Context = activity.applicationContext
    
    override fun <T : View?> findViewById(viewId: Int): T? {
        return activity.findViewById(viewId)
    }
}

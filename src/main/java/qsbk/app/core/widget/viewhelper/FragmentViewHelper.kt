package qsbk.app.core.widget.viewhelper

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

class FragmentViewHelper(
    val fragment: Fragment
) : ViewHelper() {
    
    init {
        bindLifecycle(fragment)
        // Each view of the fragment ends its cache too, so a view made again (back stack) is looked up anew.
        fragment.viewLifecycleOwnerLiveData.observeForever { it?.let(::bindLifecycle) }
    }
    
    /**
     * Throws if the fragment is not attached.
     */
    override fun context(): Context = fragment.requireContext()
    
    override fun <T : View?> findViewById(viewId: Int): T? {
        // Null before the fragment view exists or after it is torn down; such misses are not
        // cached.
        return fragment.view?.findViewById(viewId)
    }
}

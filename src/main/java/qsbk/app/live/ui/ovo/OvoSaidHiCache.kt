/*
 * Remembers in process memory which one-vs-one originIds were greeted. It hides the entry's say-hi
 * button, and list items count as greeted when either this set or their own isSaidHi flag says so.
 */
package qsbk.app.live.ui.ovo

import qsbk.app.core.model.OneVsOne

object OvoSaidHiCache {

    private val saidHiSet = HashSet<Long>()

    fun addSaidHi(ovo: OneVsOne?) {
        ovo?.let {
            saidHiSet.add(it.originId)
        }
    }

    fun isSayHiVisibleOfEntry(ovo: OneVsOne?): Boolean {
        return ovo != null
                && ovo.isSayHiVisible
                && !saidHiSet.contains(ovo.originId)
    }

    fun isSaidHiOfList(ovo: OneVsOne): Boolean {
        return saidHiSet.contains(ovo.originId) || ovo.isSaidHi
    }

    fun clear() {
        saidHiSet.clear()
    }

    fun isEmpty(): Boolean {
        return saidHiSet.isEmpty()
    }
}

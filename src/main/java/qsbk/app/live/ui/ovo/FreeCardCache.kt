/*
 * Keeps in-memory free-card counts per card type, stored three times under the user's originId,
 * platformId and id. Writes go through cache, which stores the same count under all three ids.
 * Reads go through getCount, which returns NO_CACHE when nothing applies. isFree and its video,
 * message and say-hi wrappers let a cached count override the server flag, and the maps live for
 * the whole process until clear is called.
 */
package qsbk.app.live.ui.ovo

import qsbk.app.core.model.OneVsOne
import qsbk.app.core.model.User
import qsbk.app.core.provider.UserInfoProviderHelper

object FreeCardCache {

    // key: originId
    private val countCachesOfOriginId = HashMap<Long, MutableMap<String, Int>>()
    // key: platformId
    private val countCachesOfPlatformId = HashMap<Long, MutableMap<String, Int>>()
    // key: id
    private val countCachesOfId = HashMap<Long, MutableMap<String, Int>>()

    /**
     * Uses the currently logged-in user and does nothing when there is none.
     */
    fun cache(type: String, count: Int) {
        UserInfoProviderHelper.getUser()?.let {
            cache(it.originId, it.platformId, it.id, type, count)
        }
    }

    fun cache(originId: Long, platformId: Long, id: Long, type: String, count: Int) {
        cache(countCachesOfOriginId, originId, type, count)
        cache(countCachesOfPlatformId, platformId, type, count)
        cache(countCachesOfId, id, type, count)
    }

    /**
     * Overwrites the count for the type in the id's inner map, creating that map on first write,
     * so repeated calls for the same id and type keep only the latest count.
     */
    private fun cache(
        idMap: MutableMap<Long, MutableMap<String, Int>>,
        id: Long,
        type: String,
        count: Int
    ) {
        val typeCountMap = idMap[id]
        if (typeCountMap != null) {
            typeCountMap[type] = count
        } else {
            idMap[id] = HashMap<String, Int>().apply {
                this[type] = count
            }
        }
    }

    @JvmOverloads
    fun getCount(
        type: String,
        user: User = UserInfoProviderHelper.getUser()
    ): Int {
        return getCount(user.originId, user.platformId, user.id, type)
    }

    fun getCount(originId: Long, platformId: Long, id: Long, type: String): Int {
        // Lookup tries originId, then platformId, then id, and only the first id that has a map is
        // consulted: if that map lacks the type, the result stays NO_CACHE even when a later map
        // holds it.
        var count: Int = NO_CACHE
        when {
            countCachesOfOriginId.containsKey(originId) -> {
                countCachesOfOriginId[originId]?.get(type)?.let {
                    count = it
                }
            }
            countCachesOfPlatformId.containsKey(platformId) -> {
                countCachesOfPlatformId[platformId]?.get(type)?.let {
                    count = it
                }
            }
            countCachesOfId.containsKey(id) -> {
                countCachesOfId[id]?.get(type)?.let {
                    count = it
                }
            }
        }
        return count
    }

    fun clear() {
        countCachesOfOriginId.clear()
        countCachesOfPlatformId.clear()
        countCachesOfId.clear()
    }

    fun isVideoFree(ovo: OneVsOne?): Boolean {
        return ovo != null && isFree(FREE_CARD_VIDEO, ovo.canFree)
    }

    fun isMessageFree(ovo: OneVsOne?): Boolean {
        return ovo != null && isFree(FREE_CARD_MESSAGE, ovo.isMessageFree)
    }

    fun isSayHiFree(ovo: OneVsOne?): Boolean {
        return ovo != null && isFree(FREE_CARD_ACCOST, ovo.isSayHiFree)
    }

    fun isFree(type: String, onlineValue: Boolean): Boolean {
        var free = onlineValue
        val user = UserInfoProviderHelper.getUser() ?: return free
        val cachedValue = getCount(type, user)
        // A cached count wins over the server flag: a count of 0 or -1 means not free and a count
        // of 2 means free, whatever onlineValue says.
        if (cachedValue != NO_CACHE) {
            free = cachedValue > 0
        }
        return free
    }

    fun isCached(): Boolean {
        val user = UserInfoProviderHelper.getUser() ?: return false
        return getCount(FREE_CARD_VIDEO, user) != NO_CACHE ||
                getCount(FREE_CARD_MESSAGE, user) != NO_CACHE ||
                getCount(FREE_CARD_ACCOST, user) != NO_CACHE
    }

    fun decreaseVideoFreeCardCount() {
        val user = UserInfoProviderHelper.getUser() ?: return
        // Only an already cached count is lowered, e.g. 1 becomes 0 and then -1, and both read as
        // not free; the new value is written under all three ids.
        getCount(FREE_CARD_VIDEO, user).takeIf { it != NO_CACHE }?.let { oldCount ->
            cache(FREE_CARD_VIDEO, oldCount - 1)
        }
    }
}

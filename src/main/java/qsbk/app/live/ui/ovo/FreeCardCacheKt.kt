/*
 * Card type keys for FreeCardCache, plus NO_CACHE, its no-entry marker.
 */
@file:JvmName("FreeCardCacheKt")

package qsbk.app.live.ui.ovo

const val FREE_CARD_VIDEO = "free_card_video"
const val FREE_CARD_MESSAGE = "free_card_message"
const val FREE_CARD_ACCOST = "free_card_accost"
const val NO_CACHE = Int.MIN_VALUE

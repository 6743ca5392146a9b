/*
 * Holds the anchor's per-gift wish progress and the gift ranking; either list stays null until
 * set.
 */
package qsbk.app.live.ui.wish.model

import qsbk.app.live.model.GiftRankData

/**
 * 主播当前的心愿：各礼物的进度和助力榜。
 */
class WishGiftInfo {
    var wishProgressList: List<WishGiftItem>? = null
    var wishGiftRank: List<GiftRankData>? = null
}

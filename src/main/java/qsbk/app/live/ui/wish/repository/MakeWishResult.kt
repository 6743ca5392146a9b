package qsbk.app.live.ui.wish.repository

import qsbk.app.live.ui.wish.model.WishGiftItem

/**
 * @param code 创建愿望结果码，见 MakeWishResultCode
 * @param item 创建愿望的结果
 */
data class MakeWishResult(@MakeWishResultCode val code: Int,val item: WishGiftItem? = null)

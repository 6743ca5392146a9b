package qsbk.app.live.ui.wish.repository

import androidx.annotation.IntDef

/**
 * 创建愿望的结果码。
 */
@IntDef(0, 1, 2, 3, 4)
@Retention(AnnotationRetention.SOURCE)
annotation class MakeWishResultCode

/*
 * Holds the upper limit on a wish gift's quantity.
 */
package qsbk.app.live.ui.wish

class WishConfig {

    companion object {

        /**
         * 许愿礼物限定的最大数量
         */
        const val WISH_GIFT_MAX_COUNT = 1000L
    }


}

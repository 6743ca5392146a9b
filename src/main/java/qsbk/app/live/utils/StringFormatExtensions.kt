package qsbk.app.live.utils

/**
 * 商品有效期的天数文案，如 "7天"。
 */
fun Int.extFormatExpireDay(): String = "${this}天"

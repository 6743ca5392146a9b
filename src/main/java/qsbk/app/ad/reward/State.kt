package qsbk.app.ad.reward

/**
 * Why a reward video did not show.
 */
object State {
    const val ERR_NOT_LOADED = 1
}

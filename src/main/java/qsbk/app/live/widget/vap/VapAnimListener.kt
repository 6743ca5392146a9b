package qsbk.app.live.widget.vap

/**
 * The end of a VAP animation played by [SimpleVapAnimView].
 */
interface VapAnimListener {

    fun onVideoComplete()
}

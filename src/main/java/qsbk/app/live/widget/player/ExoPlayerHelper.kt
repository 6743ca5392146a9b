package qsbk.app.live.widget.player

import com.google.android.exoplayer2.SimpleExoPlayer

import qsbk.app.core.utils.AppUtils

/**
 * Builds the ExoPlayer that the pull presenters play a room's stream with, on the app's context.
 */
object ExoPlayerHelper {

    @JvmStatic
    fun createExoPlayer(): SimpleExoPlayer {
        return SimpleExoPlayer.Builder(AppUtils.getInstance().appContext).build()
    }
}

/*
 * Logs player events at info level through one shared object, putting a shortened form of the
 * latest data source in front of each message so lines can be matched to a video. Until the first
 * source arrives, that prefix prints as "null"; video size changes are not logged.
 */
package qsbk.app.business.media.common

import android.net.Uri
import android.util.Log

import qsbk.app.business.media.common.exception.IQBPlayException

object PlayerDebugTracker : IQBPlayer.OnEventListener {

    private var logSource: String? = null
    val TAG: String = PlayerDebugTracker::class.java.simpleName!!

    override fun onPlayStateChanged(mp: IQBPlayer, oldState: Int, newState: Int) {
        Log.i(TAG, "$logSource onPlayStateChanged old = $oldState new = $newState")
    }

    override fun onVideoSizeChanged(mp: IQBPlayer, width: Int, height: Int) {
    }

    override fun onFirstFrameRendered(mp: IQBPlayer) {
        Log.i(TAG, "$logSource onFirstFrameRendered")
    }

    override fun onError(throwable: IQBPlayException) {
        Log.i(TAG, "$logSource onError = ${throwable.message}")
    }

    override fun onDataSourceChanged(dataSource: Uri) {
        logSource = dataSource.toString()
        // Keep only the last 8 characters of long sources
        logSource?.let {
            // A source of exactly 9 characters is kept whole, while a 10-character one loses its
            // first 2.
            if (it.length > 9) {
                logSource = it.substring(it.length - 8, it.length)
            }
        }
        Log.i(TAG, "$logSource onDataSourceChanged")
    }
}

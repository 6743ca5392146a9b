/*
 * Turns ExoPlayer callbacks into log lines, statistics events and calls on an optional pull-state
 * listener. Every callback logs under the same tag. Most callbacks also send an "exo_"-prefixed
 * event through onEventStat. Ready, buffering, first-frame, video-size and player-error callbacks
 * are also forwarded to the listener. The only state is bufferingTimeDelta: it starts when
 * playback enters buffering and is cleared on any other state, so each state change can report how
 * long the buffering before it lasted. The load start, complete and cancel, surface-size,
 * isPlaying, upstream-discard and audio-underrun callbacks only log.
 */
package qsbk.app.live.presenter.stream.exo

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.video.VideoListener

import java.io.IOException

import qsbk.app.core.stat.QbStatService
import qsbk.app.core.utils.LogUtils
import qsbk.app.core.utils.TimeDelta
import qsbk.app.live.presenter.stream.OnStreamMediaPullStateListener

class ExoPlayerListener(private val stateListener: OnStreamMediaPullStateListener?) : Player.EventListener, VideoListener, AnalyticsListener {

    /**
     * Non-null only during a buffering stretch; while it is null, bufferedTime becomes the string
     * "null".
     */
    private var bufferingTimeDelta: TimeDelta? = null

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        LogUtils.d(
            "StreamMediaPresenter",
            "onPlayWhenReadyChanged playWhenReady: $playWhenReady, reason:$reason"
        )

        onEventStat("onPlayWhenReadyChanged", playWhenReady.toString(), reason.toString())
    }

    override fun onRenderedFirstFrame() {
        LogUtils.d("StreamMediaPresenter", "onRenderedFirstFrame")

        onEventStat("onRenderedFirstFrame")
        // Both arguments are always passed as 0.
        stateListener?.onRenderedFirstFrame(0, 0)
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Read before the when below replaces or clears the field, so it measures the stretch that
        // just ended; e.g. BUFFERING then READY makes the READY call report the seconds since the
        // BUFFERING call.
        val bufferedTime = bufferingTimeDelta?.deltaSecond.toString()
        LogUtils.d("StreamMediaPresenter", "onPlaybackStateChanged state: $state, bufferedTime: $bufferedTime")

        onEventStat("onPlaybackStateChanged", state.toString(), bufferedTime)

        when(state) {
            Player.STATE_READY -> {
                stateListener?.onConnect()
                bufferingTimeDelta = null
            }

            Player.STATE_BUFFERING -> {
                stateListener?.onBuffering()
                // A fresh TimeDelta on each entry into buffering restarts the measurement, even if
                // the previous state was also buffering.
                bufferingTimeDelta = TimeDelta()
            }

            else -> {
                bufferingTimeDelta = null
            }
        }
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        LogUtils.e("StreamMediaPresenter", "onLoadError error: ${error.message} wasCanceled: $wasCanceled")

        // Load errors go only to statistics, not to the state listener; a null message becomes ""
        // and the URI identifies the failed load.
        onEventStat("onLoadError", error.message ?: "", wasCanceled.toString(), loadEventInfo.uri.toString())
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        LogUtils.e("StreamMediaPresenter", "onPlayerError type: ${error.type}, msg: ${error.message}")

        // The listener receives the raw message, which may be null, while the stat event gets ""
        // in that case.
        stateListener?.onPlayerError(error.type, error.message)
        onEventStat("onPlayerError", error.type.toString(), error.message ?: "")
    }

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        LogUtils.d("StreamMediaPresenter", "onLoadCanceled uri: ${loadEventInfo.uri}")
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        LogUtils.d("StreamMediaPresenter", "onLoadCompleted uri: ${loadEventInfo.uri}")
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        LogUtils.d("StreamMediaPresenter", "onLoadStarted uri: ${loadEventInfo.uri}")
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        LogUtils.d("StreamMediaPresenter", "onVideoSizeChanged $width/$height")

        stateListener?.onVideoSizeChanged(width, height)
        onEventStat("onVideoSizeChanged", width.toString(), height.toString())
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        LogUtils.d("StreamMediaPresenter", "onSurfaceSizeChanged width: ${width}, height: $height")
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        LogUtils.d("StreamMediaPresenter", "onDroppedVideoFrames droppedFrames: ${droppedFrames}, elapsedMs: $elapsedMs")

        onEventStat("onDroppedVideoFrames", droppedFrames.toString(), elapsedMs.toString())
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        LogUtils.d("StreamMediaPresenter", "onIsPlayingChanged isPlaying: $isPlaying")
    }

    override fun onUpstreamDiscarded(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData
    ) {
        LogUtils.d("StreamMediaPresenter", "onUpstreamDiscarded mediaLoadData: ${mediaLoadData.dataType}")
    }

    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long
    ) {
        LogUtils.d(
            "StreamMediaPresenter",
            "onAudioUnderrun bufferSize: $bufferSize, bufferSizeMs: $bufferSizeMs, " +
                    "elapsedSinceLastFeedMs: $elapsedSinceLastFeedMs"
        )
    }

    /**
     * Callers may omit extras, which default to ""; e.g. onEventStat("onRenderedFirstFrame") sends
     * event "exo_onRenderedFirstFrame" with three empty extras.
     */
    private fun onEventStat(eventId: String, extra1:String = "", extra2:String = "", extra3:String="") {
        QbStatService.onEvent("exo_${eventId}", extra1, extra2, extra3)
    }

}

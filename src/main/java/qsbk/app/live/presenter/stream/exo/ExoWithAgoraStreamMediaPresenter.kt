/*
 * Adds an ExoPlayer to the Agora presenter so a stream URL can be pulled and drawn into a camera
 * TextureView. init either runs the full Agora init (mute) or only stores the connect listener. It
 * then creates a single player when a camera view is given and registers one ExoPlayerListener on
 * it. startLive stops any current playback before loading and playing the URL. deInit unregisters,
 * stops and releases the player before the Agora teardown. init must come before startLive,
 * because until then there is no player and playback calls do nothing.
 */
package qsbk.app.live.presenter.stream.exo

import android.net.Uri
import android.text.TextUtils
import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoListener

import qsbk.app.core.utils.LogUtils
import qsbk.app.live.presenter.stream.OnStreamMediaConnectListener
import qsbk.app.live.presenter.stream.OnStreamMediaListener
import qsbk.app.live.presenter.stream.OnStreamMediaPullListener
import qsbk.app.live.presenter.stream.OnStreamMediaPullStateListener
import qsbk.app.live.presenter.stream.agora.AgoraStreamMediaPresenter
import qsbk.app.live.widget.player.ExoPlayerHelper

/**
 * ExoPlayer 可用于拉流, 也可用于连麦时观众接收音视频数据
 */

open class ExoWithAgoraStreamMediaPresenter(activity: FragmentActivity) : AgoraStreamMediaPresenter(activity), OnStreamMediaPullListener {

    private var mVideoPlayer: SimpleExoPlayer? = null
    private var mCameraView: TextureView? = null

    private lateinit var mVideoPlayerListener: ExoPlayerListener


    fun init(videoView: TextureView?, cameraView: TextureView?, connectListener: OnStreamMediaListener?, mute:Boolean) {
        if (mute) {
            super.init(videoView, connectListener)
        } else {
            // The non-mute path skips the parent init, and connectListener must be a non-null
            // OnStreamMediaConnectListener or this cast throws.
            mConnectListener = connectListener as OnStreamMediaConnectListener
        }

        mCameraView = cameraView

        // The player is built once: later init calls only update mCameraView, and with a null
        // cameraView no player exists, so startLive, stopLive and setVolume have no effect.
        if (mVideoPlayer == null && cameraView != null) {
            // connectListener must be null or implement the pull-state interface, otherwise this
            // cast throws.
            mVideoPlayerListener = ExoPlayerListener(connectListener as OnStreamMediaPullStateListener?)
            mVideoPlayer = ExoPlayerHelper.createExoPlayer()

            mVideoPlayer?.let {
                // The one listener object is registered through all three interfaces, so it
                // receives player, video and analytics callbacks.
                it.addListener(mVideoPlayerListener as Player.EventListener)
                it.addVideoListener(mVideoPlayerListener as VideoListener)
                it.addAnalyticsListener(mVideoPlayerListener)
                // REPEAT_MODE_ONE makes the player restart the current item whenever it ends.
                it.repeatMode = Player.REPEAT_MODE_ONE

                // Only the mute setup silences the player; otherwise its volume stays as created,
                // until setVolume changes it.
                if (mute) it.volume = 0f
            }
        }
    }

    override fun isPlaying(): Boolean {
        return mVideoPlayer?.isPlaying == true
    }

    override fun startLive(liveUrl: String?, roomId: String, showType: Int, streamType: Int) {
        // Stopping first ensures a previous stream does not keep playing; the force flag is only
        // logged by stopLive.
        stopLive(true)

        LogUtils.d("StreamMediaPresenter", "startLive $liveUrl, roomId $roomId, showType $showType, streamType $streamType")
        onEventStat("startLive", liveUrl, roomId, "$showType:$streamType")
        // With a null or empty URL, the old stream is still stopped but nothing new starts.
        if (!TextUtils.isEmpty(liveUrl)) {
            mVideoPlayer?.let {
                // The view is set on every start, so the view from the latest init is used.
                it.setVideoTextureView(mCameraView)
                it.setMediaItem(MediaItem.fromUri(Uri.parse(liveUrl)))
                it.prepare()
                it.play()
            }
        }
    }

    override fun stopLive(force: Boolean) {
        LogUtils.d("StreamMediaPresenter", "stopLive playing ${isPlaying()}, force $force")
        mVideoPlayer?.let {
            it.stop()
        }
    }

    override fun setVolume(volume: Float) {
        mVideoPlayer?.volume = volume
    }


    override fun deInit() {
        mVideoPlayer?.let {
            // mVideoPlayerListener is assigned in the same branch that creates the player, so it
            // is initialized whenever this block runs.
            it.removeListener(mVideoPlayerListener as Player.EventListener)
            it.removeVideoListener(mVideoPlayerListener as VideoListener)
            it.removeAnalyticsListener(mVideoPlayerListener)
            it.stop()
            it.release()
            // Clearing the field makes isPlaying return false and turns later calls into no-ops; a
            // later init then builds a new player.
            mVideoPlayer = null
        }

        super.deInit()
    }
}

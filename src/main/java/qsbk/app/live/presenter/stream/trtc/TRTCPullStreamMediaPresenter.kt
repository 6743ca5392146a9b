/*
 * Pulls live streams by pairing the TRTC push presenter with an ExoPlayer. When showType is 2 or
 * streamType is 0, it plays a URL through ExoPlayer on the original remote view. In every other
 * case it joins or switches a TRTC room with local video muted. The player is built only in init,
 * and only when mOriginalRemoteVideoView exists, so init must run before startLive. deInit
 * detaches the listeners and releases the player before the parent's teardown runs.
 */
package qsbk.app.live.presenter.stream.trtc

import android.net.Uri
import android.text.TextUtils
import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

import qsbk.app.core.utils.LogUtils
import qsbk.app.live.presenter.stream.OnStreamMediaListener
import qsbk.app.live.presenter.stream.OnStreamMediaPullListener
import qsbk.app.live.presenter.stream.OnStreamMediaPullStateListener
import qsbk.app.live.presenter.stream.exo.ExoPlayerListener
import qsbk.app.live.ui.ovo.OneVsOneUserActivity
import qsbk.app.live.widget.player.ExoPlayerHelper

/**
 * @PackgeName: qsbk.app.live.presenter.stream.trtc
 * @ClassNmae: TRTCPullStreamMediaPresenter
 * @Description: 腾讯 TRTC 拉流实现 和 推流实现组合，视具体业务，部分方法重写
 */
open class TRTCPullStreamMediaPresenter(activity: FragmentActivity) :
    TRTCPushStreamMediaPresenter(activity), OnStreamMediaPullListener {

    private var mVideoPlayer: SimpleExoPlayer? = null
    private lateinit var mVideoPlayerListener: ExoPlayerListener

    /**
     * Builds the player only once; later calls keep the existing player. A non-null listener must
     * also implement OnStreamMediaPullStateListener, or the cast throws.
     */
    fun init(textureView: TextureView?, streamMediaListener: OnStreamMediaListener?, mute: Boolean) {
        super.init(textureView, streamMediaListener)
        if (mVideoPlayer == null && mOriginalRemoteVideoView != null) {
            mVideoPlayerListener = ExoPlayerListener(streamMediaListener as OnStreamMediaPullStateListener?)
            mVideoPlayer = ExoPlayerHelper.createExoPlayer().apply {
                addListener(mVideoPlayerListener)
                addVideoListener(mVideoPlayerListener)
                addAnalyticsListener(mVideoPlayerListener)
                // REPEAT_MODE_ONE replays the current item whenever it ends.
                repeatMode = Player.REPEAT_MODE_ONE
                // The mute flag only applies at creation; a later init with a different flag
                // leaves the volume unchanged.
                if (mute)
                    volume = 0f
            }
        }
    }

    /**
     * Counts as playing if the ExoPlayer is running or if TRTC room params exist, so being in a
     * room is enough even without playback.
     */
    override fun isPlaying(): Boolean {
        return (mVideoPlayer != null && mVideoPlayer!!.isPlaying) || mTRTCParams != null
    }

    override fun startLive(liveUrl: String?, roomId: String, showType: Int, streamType: Int) {
        // Stops any ExoPlayer playback before either branch runs; the force flag is only logged.
        stopLive(true)
        LogUtils.d(
            "StreamMediaPresenter",
            "startLive $liveUrl, roomId $roomId, showType $showType, streamType $streamType"
        )
        onEventStat("startLive", liveUrl, roomId, "$showType:$streamType")
        // The URL branch leaves the TRTC room first, so only ExoPlayer feeds the remote view.
        if (showType == 2 || streamType == 0) {
            exitRoom()
            if (mLocalCameraOpen && mLocalCameraEnabled)
                startLocalPreview()

            // A null or empty URL leaves the player stopped with nothing loaded.
            if (!liveUrl.isNullOrEmpty()) {
                exchangeVideoView(mRemoteVideoView, mOriginalRemoteVideoView)
                mVideoPlayer?.run {
                    setVideoTextureView(mOriginalRemoteVideoView)
                    setMediaItem(MediaItem.fromUri(Uri.parse(liveUrl)))
                    prepare()
                    play()
                }
            }
        } else {
            exchangeVideoView(mOriginalRemoteVideoView, mRemoteVideoView)
            switchRole(false)
            if (mLocalCameraOpen && mLocalCameraEnabled)
                startLocalPreview()
            // Remote audio is muted only when hosted in OneVsOneUserActivity.
            if (mActivity is OneVsOneUserActivity)
                muteAllRemoteAudio(true)
            muteLocalVideo(true)
            // 已在其他房间时切换房间，否则进入房间
            if (mTRTCParams == null || TextUtils.equals(roomId, mTRTCParams!!.strRoomId))
                enterRoom(roomId)
            else
                switchRoom(roomId)
        }
    }

    override fun initMicConnect() {
        exchangeVideoView(mOriginalRemoteVideoView, mRemoteVideoView)
        super.initMicConnect()
    }

    override fun stopLive(force: Boolean) {
        LogUtils.d("StreamMediaPresenter", "stopLive playing ${mVideoPlayer?.isPlaying}, force $force")
        // Only stops the player without releasing it, so a later startLive can reuse it.
        mVideoPlayer?.stop()
    }

    override fun setVolume(volume: Float) {
        // Scales a 0 to 1 float to an int percentage, e.g. 0.5 becomes 50. toInt truncates, so
        // 0.999 becomes 99.
        setVolume((volume * 100).toInt())
    }

    override fun deInit() {
        exchangeVideoView(mRemoteVideoView, mOriginalRemoteVideoView)
        mVideoPlayer?.run {
            removeListener(mVideoPlayerListener)
            removeVideoListener(mVideoPlayerListener)
            removeAnalyticsListener(mVideoPlayerListener)
            stop()
            release()
            // Clearing the field lets a later init build a fresh player.
            mVideoPlayer = null
        }
        super.deInit()
    }
}

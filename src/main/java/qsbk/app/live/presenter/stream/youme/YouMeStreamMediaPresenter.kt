/*
 * Routes voice-only mic connections through an AudioEngine. init builds the engine and ignores the
 * view and listener. openMicConnect records the channel and joins it as the user, and
 * closeMicConnect leaves and clears it. Every other method uses the lateinit mAudioEngine, so init
 * must come first.
 */
package qsbk.app.live.presenter.stream.youme

import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import qsbk.app.live.presenter.stream.OnStreamMediaAudioListener
import qsbk.app.live.presenter.stream.OnStreamMediaListener
import qsbk.app.live.presenter.stream.StreamMediaPresenter
import qsbk.app.live.ui.audio.AudioEngine

class YouMeStreamMediaPresenter(activity: FragmentActivity) : StreamMediaPresenter(activity),
    OnStreamMediaAudioListener {
    private lateinit var mAudioEngine: AudioEngine

    override fun init(textureView: TextureView?, listener: OnStreamMediaListener?) {
        mAudioEngine = AudioEngine(activity)
    }

    override fun setVolume(volume: Float) {
        mAudioEngine.setVolume((volume * 100).toInt())
    }

    override fun muteLocalAudio(mute: Boolean) {
        mAudioEngine.setMicrophoneMute(mute)
    }

    override fun initMicConnect() {
    }

    /**
     * The state comes only from the stored channel, so a null or empty channel reads as not
     * connecting even after joinRoom.
     */
    override fun isMicConnecting(): Boolean = !mMicChannel.isNullOrEmpty()

    override fun openMicConnect(type: Int, channel: String?, anchorId: String, userId: String) {
        mMicChannel = channel
        mAudioEngine.joinRoom(channel, userId)
    }

    override fun closeMicConnect() {
        mAudioEngine.leaveRoom()
        mMicChannel = null
    }

    override fun deInit() {
        mAudioEngine.release()
    }
}

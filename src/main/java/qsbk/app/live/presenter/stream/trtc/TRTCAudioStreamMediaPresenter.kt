/*
 * Audio variant of the push presenter that adds behaviour around the base class. After base init
 * it turns on volume evaluation with 300. It prepares the mic connection before opening one, ties
 * the role to the mute state, and converts a float volume to an integer by scaling by 100.
 */
package qsbk.app.live.presenter.stream.trtc

import android.view.TextureView
import androidx.fragment.app.FragmentActivity
import qsbk.app.live.presenter.stream.OnStreamMediaAudioListener
import qsbk.app.live.presenter.stream.OnStreamMediaListener

class TRTCAudioStreamMediaPresenter(activity: FragmentActivity) : TRTCPushStreamMediaPresenter(activity), OnStreamMediaAudioListener {

    override fun init(textureView : TextureView?, streamMediaListener : OnStreamMediaListener?) {
        super.init(textureView, streamMediaListener)
        enableAudioVolumeEvaluation(300)
    }

    override fun openMicConnect(type : Int, channel: String?, anchorId : String?, userId : String?) {
        // Runs ahead of the base call, so whatever it sets up is in place when the connection
        // opens.
        initMicConnect()
        super.openMicConnect(type, channel, anchorId, userId)
    }

    override fun muteLocalAudio(mute : Boolean) {
        // 根据是否静音切换角色
        switchRole(!mute)
        super.muteLocalAudio(mute)
    }

    override fun setVolume(volume : Float) {
        // Scaled and truncated by toInt: 0.5 becomes 50, and 0.257 becomes 25.
        setVolume((volume * 100).toInt())
    }
}

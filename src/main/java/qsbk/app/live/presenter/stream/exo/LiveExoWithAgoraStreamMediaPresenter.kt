/*
 * Sets up the Exo/Agora presenter for live rooms. init uses one TextureView as both video and
 * camera view, with sound on. openMicConnect enables local video only for mic type 3, then
 * delegates to the parent. Type 3 also creates a renderer view, hands it to the activity's mic
 * presenter when the activity is a LiveBaseActivity, and starts a preview.
 */
package qsbk.app.live.presenter.stream.exo

import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import io.agora.rtc.RtcEngine

import qsbk.app.live.presenter.stream.OnStreamMediaListener
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.ui.mic.MicConstant

class LiveExoWithAgoraStreamMediaPresenter(activity: FragmentActivity) : ExoWithAgoraStreamMediaPresenter(activity) {

    override fun init(videoView: TextureView?, connectListener: OnStreamMediaListener?) {
        // Passing false skips the parent Agora init and leaves the volume alone; reusing videoView
        // as the camera view means a player is created whenever videoView is non-null.
        super.init(videoView, videoView, connectListener, false)
    }

    override fun openMicConnect(type: Int, channel: String?, anchorId: String, userId: String) {
        // only mic type 3 publishes local video
        val enable = type == 3

        if (enable) {
            MicConstant.PRP_ENABLED = true

            val surfaceView = RtcEngine.CreateRendererView(mActivity)
            surfaceView.setZOrderMediaOverlay(true)

            if (mActivity is LiveBaseActivity) {
                (mActivity as LiveBaseActivity).mMicPresenter.setupLocalVideo(surfaceView)
            }

            worker().preview(enable, surfaceView, 0)
        }

        // For any type other than 3, local video is disabled and its stream muted; type 3 gives
        // enableLocalVideo(true) and muteLocalVideoStream(false).
        rtcEngine().enableLocalVideo(enable)
        rtcEngine().muteLocalVideoStream(!enable)

        super.openMicConnect(type, channel, anchorId, userId)
    }
}

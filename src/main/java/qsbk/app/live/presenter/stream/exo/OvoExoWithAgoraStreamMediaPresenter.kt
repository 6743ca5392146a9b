/*
 * Sets up the Exo/Agora presenter with the player view found by resource id and mute set to true,
 * so the Agora parent init runs and ExoPlayer volume starts at 0.
 */
package qsbk.app.live.presenter.stream.exo

import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import qsbk.app.live.R
import qsbk.app.live.presenter.stream.OnStreamMediaListener

class OvoExoWithAgoraStreamMediaPresenter(activity: FragmentActivity) :
    ExoWithAgoraStreamMediaPresenter(
        activity
    ) {

    override fun init(videoView: TextureView?, connectListener: OnStreamMediaListener?) {
        super.init(
            videoView,
            findViewById(R.id.live_ovo_aty_ttv),
            connectListener,
            true
        )
    }
}

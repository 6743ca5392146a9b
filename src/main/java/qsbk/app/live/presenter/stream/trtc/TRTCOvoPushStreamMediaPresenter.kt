/*
 * One-to-one push presenter. It wraps the passed TextureView as the local preview and the other
 * one-to-one texture view as the remote view in generated TXCloudVideoViews, then runs the push
 * init.
 */
package qsbk.app.live.presenter.stream.trtc

import android.view.TextureView
import androidx.fragment.app.FragmentActivity
import qsbk.app.live.R

class TRTCOvoPushStreamMediaPresenter(activity : FragmentActivity) : TRTCPushStreamMediaPresenter(activity) {

    override fun init(textureView : TextureView?, listener : TRTCCloudImplListener?) {
        mOriginalLocalPreviewView = textureView
        mLocalPreviewView = generateTXCloudVideoView(textureView)
        exchangeVideoView(mOriginalLocalPreviewView, mLocalPreviewView)

        // The !! throws on a null view. The passed view's id decides which of the two layout views
        // becomes remote.
        if (textureView!!.id == R.id.live_ovo_aty_ttv_preview) {
            mOriginalRemoteVideoView = findViewById(R.id.live_ovo_aty_ttv)
        } else {
            mOriginalRemoteVideoView = findViewById(R.id.live_ovo_aty_ttv_preview)
        }
        mRemoteVideoView = generateTXCloudVideoView(mOriginalRemoteVideoView)
        exchangeVideoView(mOriginalRemoteVideoView, mRemoteVideoView)
        super.init(textureView, listener)
    }

}

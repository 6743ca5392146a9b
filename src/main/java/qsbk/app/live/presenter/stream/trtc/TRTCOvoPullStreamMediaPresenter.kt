/*
 * One-to-one pull presenter. The passed TextureView becomes the local preview, and the other of
 * the two one-to-one texture views becomes the remote view; each is swapped in the layout for a
 * generated TXCloudVideoView. On entering a room, the remote container is shown only if the room
 * id matches the current parameters.
 */
package qsbk.app.live.presenter.stream.trtc

import android.text.TextUtils
import android.view.TextureView
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import qsbk.app.live.R
import qsbk.app.live.presenter.stream.OnStreamMediaListener

/**
 * 一对一
 */
class TRTCOvoPullStreamMediaPresenter(activity : FragmentActivity) : TRTCPullStreamMediaPresenter(activity) {

    override fun init(textureView : TextureView?, listener : OnStreamMediaListener?) {
        mOriginalLocalPreviewView = textureView
        mLocalPreviewView = generateTXCloudVideoView(textureView)
        exchangeVideoView(mOriginalLocalPreviewView, mLocalPreviewView)

        // The !! throws on a null view. Passing live_ovo_aty_ttv_preview makes live_ovo_aty_ttv
        // the remote view, and the reverse also holds.
        if (textureView!!.id == R.id.live_ovo_aty_ttv_preview) {
            mOriginalRemoteVideoView = findViewById(R.id.live_ovo_aty_ttv)
        } else {
            mOriginalRemoteVideoView = findViewById(R.id.live_ovo_aty_ttv_preview)
        }
        mRemoteVideoView = generateTXCloudVideoView(mOriginalRemoteVideoView)
        exchangeVideoView(mOriginalRemoteVideoView, mRemoteVideoView)

        // Passes true as the extra init flag, unlike the live pull presenter.
        super.init(textureView, listener, true)
    }

    override fun enterRoom(roomId:String?) {
        // 仅当进入的是当前房间时显示远端画面
        (mRemoteVideoView?.parent as? ViewGroup)?.alpha = if (TextUtils.equals(roomId, mTRTCParams?.strRoomId)) 1f else 0f
        // Alpha is set before the base enterRoom, so a room id that differs from
        // mTRTCParams.strRoomId leaves the remote container at 0 while entering.
        super.enterRoom(roomId)
    }
}

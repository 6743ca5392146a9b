/*
 * Anchor-side push presenter for live rooms. It wraps the local TextureView in a generated
 * TXCloudVideoView. On a mic connection it creates a remote view and attaches it to the PK layout
 * or the mic panel. Cross-room PK connects using ids from the PK presenter; for source-1 anchors,
 * a remix uid is fetched over the network first. The connecting indicator is hidden once remote
 * video starts, and the remote view is dropped when the connection closes.
 */
package qsbk.app.live.presenter.stream.trtc

import android.view.TextureView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.tencent.rtmp.ui.TXCloudVideoView
import org.json.JSONObject
import qsbk.app.core.net.NetworkRequestBuilder
import qsbk.app.live.ui.LiveBaseActivity

class TRTCLivePushStreamMediaPresenter(activity : FragmentActivity) : TRTCPushStreamMediaPresenter(activity) {

    override fun init(textureView : TextureView?, listener : TRTCCloudImplListener?) {
        // The local preview TextureView is swapped in the layout for a generated TXCloudVideoView
        // before base init runs.
        mOriginalLocalPreviewView = textureView
        mLocalPreviewView = generateTXCloudVideoView(textureView)
        exchangeVideoView(mOriginalLocalPreviewView, mLocalPreviewView)
        super.init(textureView, listener)
    }

    override fun openMicConnect(type : Int, channel: String?, anchorId : String, userId : String) {
        mRemoteVideoView = generateTXCloudVideoView()
        if (mActivity is LiveBaseActivity) {
            // Type 1000 puts the remote view into the PK layout, and every other type puts it into
            // the mic panel.
            if (type == 1000) {
                (mActivity as LiveBaseActivity).mPkPresenter.setupRemoteVideo(mRemoteVideoView)
            } else {
                (mActivity as LiveBaseActivity).mMicPresenter.setupLocalVideo(mRemoteVideoView)
            }
        }
        super.openMicConnect(type, channel, anchorId, userId)
    }

    override fun connectOtherRoom(roomId : String?, anchorId : String?) {
        // Both parameters are replaced: the room id and the opponent anchor id are taken from the
        // PK presenter.
        val otherRoomId = (mActivity as LiveBaseActivity).mPkPresenter.roomId.toString()

        // 来源为1的主播需要先查询其remix uid
        var otherAnchorId = ((mActivity as LiveBaseActivity).mPkPresenter.pkAnchorOtherId.toString())
        val anchor = (mActivity as LiveBaseActivity).mPkPresenter.pkAnchorOther
        if (anchor != null && anchor.AnchorSource == 1L) {
            // For a source-1 anchor, connecting waits for this request. The connect call exists
            // only in onSuccess, where remix_uid replaces the id, falling back to the PK
            // presenter's id when the key is absent.
            NetworkRequestBuilder.url("https://live.example/user/remixuid")
                    .lifecycle(mActivity as LifecycleOwner)
                    .param("source_id", anchor.AnchorId.toString())
                    .param("source", anchor.AnchorSource.toString())
                    .tag("get_remix_uid").onSuccess(object :NetworkRequestBuilder.OnSuccess{
                        override fun call(obj: JSONObject) {
                            otherAnchorId = obj.optString("remix_uid", otherAnchorId)
                            // The qualified super call reaches the base implementation from inside
                            // the anonymous callback, so this override is not re-entered.
                            super@TRTCLivePushStreamMediaPresenter.connectOtherRoom(otherRoomId, otherAnchorId)
                        }
                    })
                    .request()
        } else {
            super.connectOtherRoom(otherRoomId, otherAnchorId)
        }
    }

    override fun startRemoteView(userId : String?, videoView : TXCloudVideoView?) {
        // Once remote video starts rendering, the connecting indicator is hidden.
        super.startRemoteView(userId, videoView)
        (mActivity as LiveBaseActivity).hideConnecting()
    }

    override fun closeMicConnect() {
        super.closeMicConnect()
        // Dropped after base cleanup so that the next openMicConnect generates a fresh view.
        mRemoteVideoView = null
    }

}

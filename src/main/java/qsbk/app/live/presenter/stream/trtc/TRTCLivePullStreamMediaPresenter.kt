/*
 * Pull-side presenter for a live room. It swaps the remote TextureView for a generated
 * TXCloudVideoView. When a mic connection starts, it lazily creates a local preview view and
 * attaches it to the PK layout or the mic panel, retrying once a second until one of them is
 * ready. Video-availability callbacks route frames by sender: the user's own stream and other
 * guests go to the local preview, and the anchor goes to the remote view. When video becomes
 * unavailable, the layout is restored.
 */
package qsbk.app.live.presenter.stream.trtc

import android.view.TextureView
import androidx.fragment.app.FragmentActivity
import qsbk.app.core.utils.LogUtils
import qsbk.app.live.presenter.stream.OnStreamMediaListener
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.ui.LivePullActivity

class TRTCLivePullStreamMediaPresenter(activity : FragmentActivity) : TRTCPullStreamMediaPresenter(activity) {

    override fun init(textureView : TextureView?, listener : OnStreamMediaListener?) {
        mOriginalRemoteVideoView = textureView
        // The generated view takes the TextureView's place in the layout, and the original stays
        // in mOriginalRemoteVideoView.
        mRemoteVideoView = generateTXCloudVideoView(mOriginalRemoteVideoView)
        exchangeVideoView(mOriginalRemoteVideoView, mRemoteVideoView)
        // Passes false as the extra init flag, whereas the one-to-one pull presenter passes true.
        super.init(textureView, listener, false)
    }

    override fun enterRoom(roomId:String?) {
        super.enterRoom(roomId)
        mRemoteVideoView?.alpha = 1f
    }

    override fun initMicConnect() {
        // With a null callback this only makes sure the preview view exists and is attached, or
        // that attaching has been scheduled.
        ensureLocalVideo(null)
        super.initMicConnect()
    }

    /**
     * Creates the preview view on demand. An unattached view goes through setupVideoView, while an
     * already attached one runs the callback at once.
     */
    private fun ensureLocalVideo(callback : Runnable?) {
        if (mLocalPreviewView == null) {
            mLocalPreviewView = generateTXCloudVideoView()
        }
        if (mLocalPreviewView?.parent == null) {
            setupVideoView(callback)
            // This reset comes after setupVideoView has already incremented the counter on a
            // failed first attempt, so the delayed retries count up from zero again.
            retryCount = 0
        } else {
            callback?.run()
        }
    }

    /**
     * 等待连麦/PK视图就绪时的重试次数
     */
    private var retryCount = 0
        private set
    /**
     * Requires a LiveBaseActivity and an unattached preview. In PK mode it resizes and attaches
     * the preview to the PK layout; when mic user info is showing, it attaches the preview to the
     * mic panel. Otherwise it re-posts itself after 1000 ms while retryCount is below 10. The
     * callback runs only after a successful attach, so if every retry fails it never runs.
     */
    private fun setupVideoView(callback : Runnable?) {
        LogUtils.d("StreamMediaPresenter", "setupVideoView retryCount $retryCount")
        if (mActivity is LiveBaseActivity) {
            if (mLocalPreviewView?.parent == null) {
                if ((mActivity as LiveBaseActivity).isInPkMode) {
                    (mActivity as LiveBaseActivity).mPkPresenter.resizePKCameraViewSize()
                    (mActivity as LiveBaseActivity).mPkPresenter.setupRemoteVideo(mLocalPreviewView)
                    callback?.run()
                } else if ((mActivity as LiveBaseActivity).mMicPresenter.isShowingMicUserInfo) {
                    (mActivity as LiveBaseActivity).mMicPresenter.setupLocalVideo(mLocalPreviewView)
                    callback?.run()
                } else {
                    if (retryCount < 10) {
                        postDelayed({ setupVideoView(callback) }, 1000L)
                    }
                    retryCount++
                }
            }
        }
    }

    override fun openMicConnect(type : Int, channel: String?, anchorId : String, userId : String) {
        // Type 3 marks the anchor side. Any other type stops the preview and mutes local video,
        // while local audio follows mLocalAudioOpen.
        val isAnchor = type == 3
        if (!isAnchor) {
            stopLocalPreview()
        }
        muteLocalVideo(!isAnchor)
        muteLocalAudio(!mLocalAudioOpen)
        super.openMicConnect(type, channel, anchorId, userId)
    }

    override fun closeMicConnect() {
        stopLocalPreview()
        // Cleared so that the next ensureLocalVideo builds and attaches a fresh view.
        mLocalPreviewView = null
        super.closeMicConnect()
    }

    override fun onUserVideoAvailableCallback(userId : String?, available : Boolean) {
        // The user's own stream records the camera state and renders into the local preview.
        if (isMe(userId)) {
            mLocalCameraOpen = available
            if (available) {
                startRemoteView(userId, mLocalPreviewView)
            }
        } else {
            mRemoteCameraOpen = available
            val isAnchor = isAnchor(userId)
            LogUtils.d("StreamMediaPresenter", "onUserVideoAvailableCallback isAnchor:$isAnchor")
            if (available) {
                if (isAnchor) {
                    startRemoteView(userId, mRemoteVideoView)
                } else {
                    // Another guest's video can only render once the preview is attached, so
                    // rendering is deferred into the ensureLocalVideo callback.
                    ensureLocalVideo(Runnable { startRemoteView(userId, mLocalPreviewView) })
                }
            } else {
                stopRemoteView(userId)
                // Losing the anchor's video switches back to the ordinary live layout. Losing a
                // guest's video shows the loading background, restores the normal camera size and
                // drops the preview view.
                if (isAnchor) {
                    (mActivity as? LivePullActivity)?.changeToCommonLiveView()
                } else {
                    (mActivity as? LiveBaseActivity)?.showLoadingBackground()
                    (mActivity as? LiveBaseActivity)?.mPkPresenter?.resizeNormalCameraViewSize()
                    mLocalPreviewView = null
                }
            }
        }
    }

    override fun stopLive(force:Boolean) {
        super.stopLive(force)
        // Only a forced stop also leaves the room.
        if (force) {
            exitRoom()
        }
    }

}

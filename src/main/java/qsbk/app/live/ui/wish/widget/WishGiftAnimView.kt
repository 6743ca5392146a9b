/*
 * Plays a fixed wish-completion video over the live room and reports its progress through an
 * Animation.AnimationListener. show stores the message, makes the view visible and starts
 * playback, and the fetch-resource callback reads that stored message, so show has to run before
 * the player asks for resources. When the base class calls onUpdateAnimViewLayout with the video
 * config, the view is resized to the video's aspect ratio and then onAnimationStart fires.
 * Completion fires onAnimationEnd and hides the view, and on lifecycle destroy playback stops and
 * the view drops its children and message listener.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.inter.OnResourceClickListener
import com.tencent.qgame.animplayer.mix.Resource

import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extVisible
import qsbk.app.core.model.User
import qsbk.app.core.provider.UserInfoProviderHelper
import qsbk.app.core.utils.LogUtils
import qsbk.app.live.model.LiveMessage
import qsbk.app.live.model.LiveWishAnimMessage
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.ui.helper.LiveMessageListener
import qsbk.app.live.widget.vap.SimpleVapAnimView
import qsbk.app.live.widget.vap.VapAnimListener
import qsbk.app.live.widget.vap.VapFetchResource

/**
 * 许愿流程礼物展示动画
 */
class WishGiftAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SimpleVapAnimView(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    companion object {
        private const val TAG = "wish"
    }

    /**
     * Receives avatar clicks from the playing animation; cleared in onDestroy.
     */
    private var mLiveMessageListener: LiveMessageListener? = null

    /**
     * Gets onAnimationStart after the layout update and onAnimationEnd on video completion, both
     * called with a null Animation.
     */
    private var mListener: Animation.AnimationListener? = null

    /**
     * Message for the current playback, set by show and read by the fetch-resource and click
     * callbacks.
     */
    private var mLiveWishAnimMessage: LiveWishAnimMessage? = null

    init {
        setFetchResource(object : VapFetchResource() {
            override fun getLiveMessage(): LiveMessage {
                // Throws when no message has been shown yet, so resources must only be requested
                // after show.
                return mLiveWishAnimMessage ?: throw NullPointerException()
            }

            override fun getAnchor(): User {
                // Uses the hosting LiveBaseActivity's anchor, otherwise falls back to the user
                // from UserInfoProviderHelper.
                return if (context is LiveBaseActivity) (context as LiveBaseActivity).anchor else UserInfoProviderHelper.getUser()
            }
        })
        setVapAnimCompleteListener(object : VapAnimListener {
            override fun onVideoComplete() {
                // Listener is told the animation ended before the view is hidden.
                mListener?.onAnimationEnd(null)
                extGone()
            }
        })
        setOnResourceClickListener(object : OnResourceClickListener {
            override fun onClick(resource: Resource) {
                // Only a positive userId makes the avatar clickable; zero or negative ids are
                // ignored.
                mLiveWishAnimMessage?.also { liveMessage ->
                    if (liveMessage.userId > 0L) {
                        mLiveMessageListener?.onAnimAvatarClick(liveMessage.convertedUser)
                    }
                }
            }
        })
    }

    override fun onUpdateAnimViewLayout(config: AnimConfig?) {
        config ?: return
        var videoWidth = config.width
        var videoHeight = config.height

        // Non-positive config sizes fall back to 720x1280, which also keeps the division below
        // from dividing by zero.
        if (videoWidth <= 0) videoWidth = 720
        if (videoHeight <= 0) videoHeight = 1280

        val showWidth = width
        // Height follows the video aspect ratio at the view's current width, with integer
        // truncation; e.g. width 1080 with a 720x1280 video gives 1080*1280/720 = 1920. A width of
        // 0 gives height 0.
        val showHeight = showWidth * videoHeight / videoWidth

        LogUtils.d(TAG, "onUpdateAnimViewLayout (videoWidth=" + videoWidth + ",videoHeight="
                + videoHeight + "), (viewWidth=" + width + ", viewHeight=" + height + ", (showWidth="
                + showWidth + ",showHeight=" + showHeight + ")")

        // Requires a FrameLayout parent, otherwise the cast throws ClassCastException.
        val params = layoutParams as FrameLayout.LayoutParams
        params.width = showWidth
        params.height = showHeight
        params.bottomMargin = 0
        params.gravity = Gravity.CENTER
        layoutParams = params
        // 先更新布局大小后，剩下的开始动画
        mListener?.onAnimationStart(null)
    }

    fun show(message: LiveWishAnimMessage) {
        mLiveWishAnimMessage = message
        // Made visible before playback so the layout update has a shown view to size.
        extVisible()
        // 每次播放指定的动画
        startPlayInnerAnim("wish/wish_gift_completed_anim.mp4")
    }


    /**
     * Returns this so setters can be chained.
     */
    fun setLiveMessageListener(listener: LiveMessageListener): WishGiftAnimView {
        mLiveMessageListener = listener
        return this
    }

    fun setOnAnimationListener(listener: Animation.AnimationListener): WishGiftAnimView {
        mListener = listener
        return this
    }


    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)

        // Playback is stopped before children are removed.
        stopPlay()
        mLiveMessageListener = null
        removeAllViews()
        clearAnimation()
    }

}

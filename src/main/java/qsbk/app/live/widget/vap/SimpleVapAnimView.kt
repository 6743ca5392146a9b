/*
 * Wraps a VAP AnimView that fills this frame and passes calls to it: playing a clip from the app's
 * assets, stopping, resource fetching and clicks. When the animation's config is ready,
 * onUpdateAnimViewLayout receives it so a subclass can size itself. Completion goes to the
 * listener set with setVapAnimCompleteListener, if there is one.
 */
package qsbk.app.live.widget.vap

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.inter.OnResourceClickListener

/**
 * Plays a VAP animation from the assets in a full-size VAP AnimView. Subclasses size themselves to
 * the animation in [onUpdateAnimViewLayout].
 */
open class SimpleVapAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val mAnimView = AnimView(context)

    private var mFetchResource: VapFetchResource? = null

    private var mCompleteListener: VapAnimListener? = null

    init {
        addView(mAnimView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mAnimView.setAnimListener(object : IAnimListener {
            override fun onVideoConfigReady(config: AnimConfig) {
                onUpdateAnimViewLayout(config)
            }

            override fun onVideoComplete() {
                // With no listener set, the end of the clip is ignored.
                mCompleteListener?.onVideoComplete()
            }
        })
    }

    fun setFetchResource(fetchResource: VapFetchResource) {
        mFetchResource = fetchResource
        mAnimView.setFetchResource(fetchResource)
    }

    fun setVapAnimCompleteListener(listener: VapAnimListener) {
        mCompleteListener = listener
    }

    fun setOnResourceClickListener(listener: OnResourceClickListener) {
        mAnimView.setOnResourceClickListener(listener)
    }

    fun startPlayInnerAnim(assetPath: String) {
        // assetPath is relative to the assets of this view's context.
        mAnimView.startPlay(context.assets, assetPath)
    }

    fun stopPlay() {
        mAnimView.stopPlay()
    }

    /**
     * Empty by default, so the view keeps its layout size unless a subclass overrides this.
     */
    open fun onUpdateAnimViewLayout(config: AnimConfig?) {
    }
}

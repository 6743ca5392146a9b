package qsbk.app.live.widget.vap

import android.content.Context
import android.util.AttributeSet

import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extVisible
import qsbk.app.live.model.LivePkEffectMessage

/**
 * The PK effects (first gift, MVP) over the PK layer: plays the message's clip from the assets
 * (animRes) and hides when the clip ends.
 */
class PkVapAnimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SimpleVapAnimView(context, attrs, defStyleAttr) {

    init {
        setVapAnimCompleteListener(object : VapAnimListener {
            override fun onVideoComplete() {
                extGone()
            }
        })
    }

    fun startPlay(message: LivePkEffectMessage) {
        extVisible()
        startPlayInnerAnim(message.animRes)
    }

    fun releaseResource() {
        stopPlay()
    }
}

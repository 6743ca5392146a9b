/*
 * Shows a WebP image from a URL in a SimpleDraweeView and reloads it on a timer a set number of
 * times. Callers fill a Params builder obtained from of(), and its build() passes it to the
 * private constructor. The constructor rejects a missing owner, view or URL and registers the
 * loader as an observer of the owner's lifecycle. Each load() call attaches a fresh Fresco
 * controller to the view, then schedules the next call on the owner's lifecycleScope while the
 * call count stays below the play count.
 */
package qsbk.app.core.ext

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import qsbk.app.core.utils.AppUtils

/**
 *  "image1,image2,image3".split(",").forEachIndexed { index, s ->
 *       WebPLoader.of().imageView(imageView).uri(url).interval(1000).lifecycleOwner(this).playCount(1).build().load()
 *   }
 */
class WebPLoader private constructor(val params: Params) : DefaultLifecycleObserver {
    /**
     * Mutable builder whose setters return the same instance so calls chain; nothing is checked
     * until the WebPLoader constructor runs.
     */
    class Params {
        internal var imageView: SimpleDraweeView? = null
        internal var owner: LifecycleOwner? = null
        internal var placeholderRes = 0
        internal var urlString: String? = null
        internal var interval: Long = 1000
        /**
         * The default of Int.MAX_VALUE keeps reloads going until the lifecycle scope stops them.
         */
        internal var playCount: Int = Int.MAX_VALUE

        fun lifecycleOwner(owner: LifecycleOwner): Params {
            this.owner = owner
            return this
        }

        fun imageView(imageView: SimpleDraweeView): Params {
            this.imageView = imageView
            return this
        }

        fun placeholderRes(@DrawableRes placeholderRes: Int): Params {
            this.placeholderRes = placeholderRes
            return this
        }

        fun uri(urlString: String): Params {
            this.urlString = urlString
            return this
        }

        fun interval(interval: Long): Params {
            this.interval = interval
            return this
        }

        fun playCount(count: Int): Params {
            this.playCount = count
            return this
        }

        fun build(): WebPLoader {
            return WebPLoader(this)
        }
    }

    companion object {
        @JvmStatic
        fun of(): Params {
            return Params()
        }
    }

    /**
     * Number of load() calls so far, compared against playCount right after each increment.
     */
    private var count = 0


    init {
        if (params.owner == null) {
            throw IllegalArgumentException("owner must not null.")
        }

        if (params.imageView == null) {
            throw IllegalArgumentException("imageView must not null.")
        }

        if (params.urlString == null) {
            throw IllegalArgumentException("uri must not null.")
        }

        params.owner?.lifecycle?.addObserver(this)
    }


    /**
     * Every call until the play count is reached schedules the next one on the owner's
     * lifecycleScope, so the reload loop also ends when that scope is cancelled on destroy.
     */
    fun load() {
        // Incremented before the check below, so playCount 1 gives a single load with no
        // reschedule, and playCount 3 gives loads at 0, one interval and two intervals.
        this.count++
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(params.urlString)
            .setAutoPlayAnimations(true)
            .build()
        val controller1: DraweeController = controller


        val hierarchy = params.imageView?.hierarchy
        // Zero means no placeholder was set, so the view's existing placeholder is left in place.
        if (params.placeholderRes != 0) {
            hierarchy?.setPlaceholderImage(params.placeholderRes)
            params.imageView?.hierarchy = hierarchy
        }
        // Applied to the same hierarchy object whether or not a placeholder was set.
        hierarchy?.fadeDuration = 0

        params.imageView?.controller = controller1

        AppUtils.getInstance().imageProvider.loadWebpImage(params.imageView as ImageView?, params.urlString)

        // Reload after the interval until the play count is reached, while the owner's lifecycle scope is active
        if (this.count < params.playCount) {
            params.owner?.lifecycleScope?.launch {
                delay(params.interval)
                load()
            }
        }

    }

}

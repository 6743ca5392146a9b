/*
 * Click-listener helpers with optional pressed-alpha feedback and time-based throttling. The
 * throttle state (last accepted time and delay) is stored on the view itself as tags, so it
 * belongs to the view and not to a listener. Each listener first calls Tracker.onClick and
 * VdsAgent.onClick with the clicked view, then decides whether to run the block.
 */
package qsbk.app.core.ext

import android.os.SystemClock
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.bytedance.applog.tracker.Tracker
import com.growingio.android.sdk.autoburry.VdsAgent

private const val TRIGGER_LAST_TIME_TAG = -1001

/**
 * Returns 0 when the tag is unset or is not a Long, so the first throttled click passes.
 */
var <T : View> T.triggerLastTime: Long
    get() = (getTag(TRIGGER_LAST_TIME_TAG) as? Long) ?: 0
    set(value) {
        setTag(TRIGGER_LAST_TIME_TAG, value)
    }


private const val TRIGGER_DELAY_TAG = -1000

var <T : View> T.triggerDelay: Long
    get() = (getTag(TRIGGER_DELAY_TAG) as? Long) ?: 0
    set(value) {
        setTag(TRIGGER_DELAY_TAG, value)
    }

/**
 * A pressedAlpha of -1F means no alpha effect. Otherwise ClickUtils.applyPressedViewAlpha is
 * called on each click.
 */
fun <T : View> T?.click(pressedAlpha: Float = -1F, block: T.() -> Unit) {
    this?.setOnClickListener(object : View.OnClickListener{
        override fun onClick(v: View?) {
            Tracker.onClick(v)
            VdsAgent.onClick(this, v)
            if (pressedAlpha != -1F) {
                ClickUtils.applyPressedViewAlpha(this@click, pressedAlpha)
            }
            // The clicked view is cast to T and becomes the block's receiver.
            block(v as T)
        }
    })
}

fun <T : View> T?.clickThrottle(skipDuration: Long = 1000L, block: T.() -> Unit) {
    if (this != null) {
        // Saving the delay overwrites any delay set by an earlier call on the same view.
        this.triggerDelay = skipDuration
        this.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                Tracker.onClick(v)
                VdsAgent.onClick(this, v)
                val current = SystemClock.elapsedRealtime()
                var isValid = false
                // Example with a 1000 ms delay and a last accepted click at 5000: a click at 5600
                // gives 600 < 1000 and is ignored, with the time left unchanged. A click at 6000
                // passes and stores 6000. Ignored clicks never extend the window.
                if (current - this@clickThrottle.triggerLastTime >= this@clickThrottle.triggerDelay) {
                    isValid = true
                    this@clickThrottle.triggerLastTime = current
                }
                if (isValid) {
                    block(v as T)
                }
            }
        })
    }
}

/**
 * Unlike the nullable overload, this one applies the pressed alpha once, when the listener is set
 * up.
 */
fun <T : View> T.clickThrottle(skipDuration: Long = 1000L, pressedAlpha: Float = -1F, block: T.() -> Unit) {
    if (pressedAlpha != -1F) {
        ClickUtils.applyPressedViewAlpha(this, pressedAlpha)
    }
    this.triggerDelay = skipDuration
    this.setOnClickListener(object : View.OnClickListener{
        override fun onClick(v: View?) {
            Tracker.onClick(v)
            VdsAgent.onClick(this, v)
            val current = SystemClock.elapsedRealtime()
            var isValid = false
            // Uses the same timing rule as the nullable overload, based on
            // SystemClock.elapsedRealtime, which is not affected by wall-clock changes.
            if (current - this@clickThrottle.triggerLastTime >= this@clickThrottle.triggerDelay) {
                isValid = true
                this@clickThrottle.triggerLastTime = current
            }
            if (isValid) {
                block(v as T)
            }
        }
    })
}

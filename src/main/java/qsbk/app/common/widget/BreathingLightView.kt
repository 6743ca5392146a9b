/*
 * Square view that draws a filled centre circle inside a stroked ring, both pulsing. An animator
 * loops between 0.7 and 2.5 and back every 500 ms. Each frame sets current (the value times 4) and
 * currentAlpha, which onDraw turns into the ring's stroke width and inset and the circle's
 * opacity. Detaching sets isAnimationStop and cancels the animator; attaching clears the flag and
 * restarts it.
 */
package qsbk.app.common.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 呼吸灯动画
 */
open class BreathingLightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * Divisor for the ring geometry; it moves between 2.8 and 10 and holds 4 until the first
     * frame.
     */
    private var current = 4f
    private var currentAlpha = 1f
    private val circlePaint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val ringPaint by lazy(LazyThreadSafetyMode.NONE) { Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE } }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Forces a square, using the smaller measured side.
        val min = measuredWidth.coerceAtMost(measuredHeight)
        setMeasuredDimension(min, min)
    }

    fun startBreathing() {
        if (isAnimationStop) {
            return
        }
        // Built without a target object, so the values are used only through the update listener.
        val objectAnimator = ObjectAnimator.ofFloat(0.7f, 2.5f)
        // Cancels any earlier animator, so the start from init followed by the one from
        // onAttachedToWindow does not leave two running.
        breathingAnimator?.cancel()
        breathingAnimator = objectAnimator
        objectAnimator.duration = 500
        objectAnimator.addUpdateListener { valueAnimator ->
            current = valueAnimator.animatedValue as Float * 4
            // Alpha is 1/value capped at 1. At 0.7 it is 1 and at 2.5 it is 0.4, so the circle
            // fades as the ring thins.
            currentAlpha = (1 / (valueAnimator.animatedValue as Float)).coerceAtMost(1f)
            invalidate()
        }
        objectAnimator.start()
        objectAnimator.repeatMode = ObjectAnimator.REVERSE
        objectAnimator.repeatCount = ObjectAnimator.INFINITE

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        circlePaint.alpha = (255 * currentAlpha).toInt()
        // For height 100: at value 0.7, current is 2.8, the stroke is about 35.7 and the inset is
        // about 17.9. At value 2.5, current is 10, the stroke is 10 and the inset is 5.
        ringPaint.strokeWidth = measuredHeight / current
        canvas.drawCircle(measuredWidth / 2f, measuredHeight / 2f, (measuredHeight) / 5f, circlePaint)
        // The inset is half the stroke width, so the ring's outer edge touches the view bounds.
        val r = (measuredHeight) / (current * 2)
        val oval = RectF(r, r, (width - r), (height - r))
        canvas.drawArc(oval, 0f, 360f, false, ringPaint)

    }

    private var isAnimationStop = false
    private var breathingAnimator: ValueAnimator? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Makes startBreathing return early until the view is attached again.
        isAnimationStop = true
        breathingAnimator?.cancel()
        breathingAnimator = null
        clearAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAnimationStop = false
        startBreathing()
    }


    /**
     * Declared after isAnimationStop and breathingAnimator, so their initializers have run before
     * startBreathing reads them.
     */
    init {
        startBreathing()
    }
}

/*
 * A ProgressBar whose progress layer is resized on every draw. When the progress drawable is a
 * LayerDrawable, the progress layer's width is set to its share of the drawable's width, and it is
 * inset vertically. The background layer is stretched to the full measured height.
 */
package qsbk.app.core.widget.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * 按进度比例设置进度层宽度的ProgressBar
 */
class ScaleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        // The bounds must be adjusted before the drawable is drawn by super.onDraw.
        updateProgressBar()
        super.onDraw(canvas)
    }

    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // Forces a redraw so that onDraw recomputes the layer bounds for the new value.
        invalidate()
    }

    private fun getScale(progress: Int): Float {
        // For example, progress 30 with max 120 gives 0.25; a max of 0 gives 0 instead of dividing
        // by zero.
        return if (max > 0) progress / max.toFloat() else 0f
    }

    private fun updateProgressBar() {
        val progressDrawable = progressDrawable
        if (progressDrawable is LayerDrawable) {
            val progressScale = getScale(progress)
            val layerDrawable = progressDrawable
            val progress = layerDrawable.findDrawableByLayerId(android.R.id.progress)
            val maxProgressWidth = layerDrawable.bounds.right - layerDrawable.bounds.left
            if (progress != null) {
                val bounds = progress.bounds
                // Adding 0.5 rounds to the nearest pixel: a width of 202 at scale 0.25 gives 50.5
                // + 0.5 = 51.
                val progressWidth = (maxProgressWidth * progressScale + 0.5f).toInt()
                bounds.right = bounds.left + progressWidth
                val paddingVertical = measuredHeight / 4 //进度层上下各留出高度的1/4
                bounds.top = paddingVertical
                bounds.bottom = measuredHeight - paddingVertical
                progress.bounds = bounds
            }
            val background = layerDrawable.findDrawableByLayerId(android.R.id.background)
            if (background != null) {
                val bounds = background.bounds
                bounds.top = 0
                bounds.bottom = measuredHeight
                background.bounds = bounds
            }
        }
    }
}

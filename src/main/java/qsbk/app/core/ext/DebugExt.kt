/*
 * Helpers for drawing debug guides on a Canvas: edge lines at the origin, a centred crosshair,
 * single horizontal or vertical lines, dots, and text at the top or vertically centred. Every draw
 * call builds a new anti-aliased Paint through getCommonPaint or getLinePaint, so no state is
 * shared between calls. Positions come from the canvas width and height at the moment of drawing.
 */
package qsbk.app.core.ext

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import qsbk.app.core.R
import kotlin.math.absoluteValue

/**
 * The default colour is read from the R.color.red resource through CommonExt.toColorInt, while the
 * line helpers default to the Color.RED constant. The text helpers use this paint and then
 * override its style and text size.
 */
fun getCommonPaint(style: Paint.Style = Paint.Style.FILL, strokeWidth: Float = CommonExt.getDp(1f), color: Int = CommonExt.toColorInt(R.color.red)) : Paint {
    return Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = style
        this.strokeWidth = strokeWidth
        this.color = color
    }
}
/**
 * The style is fixed to STROKE; only the width and colour vary.
 */
fun getLinePaint(strokeWidth: Float = CommonExt.getDp(1f), color: Int = Color.RED) : Paint {
    return Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth
        this.color = color
    }
}

/**
 * Draws the top edge and the left edge, marking the two axes through the canvas origin.
 */
fun Canvas.draw0Line(strokeWidth: Float = CommonExt.getDp(1f), color: Int = Color.RED) {
    val paint = getLinePaint(strokeWidth, color)
    this.drawLine(0F, 0F, this.width.toFloat(), 0F, paint)
    this.drawLine(0F, 0F, 0F, this.height.toFloat(), paint)
}
/**
 * 居中的十字线
 */
fun Canvas.drawCenterLine(strokeWidth: Float = CommonExt.getDp(1f), color: Int = Color.RED) {
    val paint = getLinePaint(strokeWidth, color)
    this.drawLine(0F, this.height / 2F, this.width.toFloat(), this.height / 2F, paint)
    // Dividing by 1F only turns the height into a float. On a 400x200 canvas the lines run at
    // y=100 and x=200.
    this.drawLine(this.width / 2F, 0F, this.width / 2F, this.height / 1F, paint)
}
/**
 * The default y is worked out from this canvas's height when the call is made.
 */
fun Canvas.drawXLine(y:Float = this.height / 2F, strokeWidth: Float = CommonExt.getDp(1f), color: Int = Color.BLUE) {
    drawLine(0F, y, this.width.toFloat(), y, getLinePaint(strokeWidth, color))
}
fun Canvas.drawYLine(x: Float = this.width / 2F, strokeWidth: Float = CommonExt.getDp(1f), color: Int = Color.BLUE) {
    drawLine(x, 0F, x, this.height / 1F, getLinePaint(strokeWidth, color))
}

/**
 * With the paint's default butt cap the point is drawn as a square whose side equals strokeWidth.
 */
fun Canvas.drawDot(x: Float, y: Float, strokeWidth: Float = CommonExt.getDp(2f), color: Int = Color.RED) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.FILL
        this.strokeWidth = strokeWidth
        this.color = color
    }
    drawPoint(x, y, paint)
}

fun Canvas.drawTopText(text: String, xCenter: Boolean = false, textSize: Float = CommonExt.getDp(10f)) {
    val paint = getCommonPaint().apply {
        this.style = Paint.Style.FILL
        this.textSize = textSize
    }
    val x = if (xCenter) { this.width / 2f - paint.measureText(text) / 2 } else { 0f }
    // Using |top| as the baseline puts the tallest glyph's top at y=0. For example, if top is -12,
    // the baseline is at 12.
    val y = paint.fontMetricsInt.top.absoluteValue.toFloat()
    this.drawText(text, x, y, paint)
}

fun Canvas.drawCenterText(text: String, xCenter: Boolean = false, xOffset: Float = 0f, yOffset: Float = 0f, textSize: Float = CommonExt.getDp(10f)) {
    val paint = getCommonPaint().apply {
        this.style = Paint.Style.FILL
        this.textSize = textSize
    }
    // xOffset is subtracted, so a positive value moves the text left. yOffset likewise moves it
    // up.
    val x = (if (xCenter) { this.width / 2f - paint.measureText(text) / 2 } else { 0f }) - xOffset
    // ascent is negative and descent positive, so this centres the glyph box on the middle. For
    // example, with height 100, ascent -9 and descent 3, y = 50 - (-6)/2 = 53.
    val y = this.height / 2f - (paint.ascent() + paint.descent()) / 2 - yOffset
    this.drawText(text, x, y, paint)
}

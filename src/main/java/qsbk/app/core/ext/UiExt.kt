package qsbk.app.core.ext

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/** The colour of a colour resource. */
@JvmName("colorOf")
fun toColorInt(colorRes: Int): Int = CommonExt.toColorInt(colorRes)

/** The colour of a colour resource. */
fun Int.toColorInt(): Int = CommonExt.toColorInt(this)

/** A colour string such as "#FF258F"; a bad one gives transparent. */
@JvmName("colorOf")
fun toColorInt(color: String?): Int = CommonExt.toColorInt(color, 0)

/** A colour string such as "#FF258F"; a bad one gives transparent. */
fun String?.toColorInt(): Int = CommonExt.toColorInt(this, 0)

/** The text of a string resource. */
fun Int.toStr(): String = CommonExt.toStr(this)

fun Int.toStr(context: Context): String = context.getString(this)

/** The number, or 0 when it is not one. */
fun String?.toLong(): Long = this?.trim()?.toLongOrNull() ?: 0L

/** dp in pixels. */
val Int.dp: Int @JvmName("dpOf") get() = getDp()

val Float.dp: Float @JvmName("dpOf") get() = getDp()

fun Int.getDp(): Int = CommonExt.getDp(this.toFloat()).toInt()

fun Float.getDp(): Float = CommonExt.getDp(this)

fun isDebugMode(): Boolean = CommonExt.isDebugMode()

/** A toast that only debuggable builds show. */
fun showToastDebug(msg: String) = CommonExt.showToastDebug(msg)

/** The text with the first occurrence of target in the colour. */
fun CharSequence.toColorSpan(target: String?, color: Int): CharSequence {
    val start = if (target.isNullOrEmpty()) -1 else indexOf(target)
    if (start < 0) {
        return this
    }
    return SpannableString(this).apply {
        setSpan(ForegroundColorSpan(color), start, start + target!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/** A filled rectangle with rounded corners (radius in pixels). */
fun simpleShape(color: Int, radius: Float): Drawable = GradientDrawable().apply {
    setColor(color)
    cornerRadius = radius
}

/** A filled rectangle with the 8 corner radii (x, y for each corner from the top left). */
fun simpleShape(color: Int, radii: FloatArray): Drawable = GradientDrawable().apply {
    setColor(color)
    cornerRadii = radii
}

/** The cursor drawable of an editable text (Android 10 and later). */
fun TextView.textCursor(drawableRes: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        setTextCursorDrawable(drawableRes)
    }
}

/** Whether the screen point (rawX, rawY) falls inside the view. */
fun isTouchPointInView(view: View?, rawX: Float, rawY: Float): Boolean {
    if (view == null) {
        return false
    }
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return rawX >= location[0] && rawX <= location[0] + view.width && rawY >= location[1] && rawY <= location[1] + view.height
}

/** The activity the view lives in, if it is a FragmentActivity. */
fun View.extGetActivity(): FragmentActivity? {
    var context: Context? = context
    while (context is ContextWrapper) {
        if (context is FragmentActivity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

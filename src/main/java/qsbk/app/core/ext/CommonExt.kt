package qsbk.app.core.ext

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.os.HandlerCompat
import qsbk.app.core.utils.AppUtils
import qsbk.app.core.utils.ToastUtil

/**
 * Common helpers, callable as CommonExt.x() from Kotlin and Java.
 */
object CommonExt {

    private val appContext: Context
        get() = AppUtils.getInstance().appContext

    @JvmStatic
    fun getDp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, appContext.resources.displayMetrics)

    @JvmStatic
    fun toColorInt(colorRes: Int): Int = ContextCompat.getColor(appContext, colorRes)

    /** Parses a colour string such as "#FF258F"; an empty or bad one gives defaultColor. */
    @JvmStatic
    fun toColorInt(color: String?, defaultColor: Int): Int =
        try {
            if (color.isNullOrBlank()) defaultColor else Color.parseColor(color.trim())
        } catch (e: IllegalArgumentException) {
            defaultColor
        }

    @JvmStatic
    fun toStr(resId: Int): String = appContext.getString(resId)

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun getParams_ll_m_w(): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

    /** A debuggable build of the app. */
    @JvmStatic
    fun isDebugMode(): Boolean = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** A toast that only debuggable builds show. */
    @JvmStatic
    fun showToastDebug(msg: String) {
        if (isDebugMode()) {
            ToastUtil.Short(msg)
        }
    }

    /** VISIBLE when visible, else INVISIBLE. */
    @JvmStatic
    fun extInvisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Runs block after delay on the main thread if the view is still attached then. A new post with
     * the same token replaces the pending one.
     */
    @JvmStatic
    fun postDelayedSafely(view: View, token: Any, delay: Long, block: () -> Unit) {
        val handler = AppUtils.getInstance().handler
        handler.removeCallbacksAndMessages(token)
        HandlerCompat.postDelayed(handler, {
            if (view.isAttachedToWindow) {
                block()
            }
        }, token, delay)
    }
}

fun <T : View> T?.extVisible(): T? {
    this?.visibility = View.VISIBLE
    return this
}

fun <T : View> T?.extInvisible(): T? {
    this?.visibility = View.INVISIBLE
    return this
}

fun <T : View> T?.extGone(): T? {
    this?.visibility = View.GONE
    return this
}

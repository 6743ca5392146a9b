/*
 * Caches view lookups by id and applies chained changes to them, while each subclass supplies the
 * real lookup and a Context. Every setter goes through getViewOrNull, which checks the SparseArray
 * before calling findViewById. Each setter returns the helper and does nothing when the id is not
 * found, and the listener setters also log to Logcat in that case. The cache lasts until onDestroy
 * of an observed lifecycle empties it. The of function picks the subclass from the host's type.
 */
package qsbk.app.core.widget.viewhelper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.applog.tracker.Tracker
import com.facebook.common.util.UriUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.growingio.android.sdk.autoburry.VdsAgent
import java.util.Locale
import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extInvisible
import qsbk.app.core.ext.extVisible
import qsbk.app.core.ext.load
import qsbk.app.core.ext.triggerDelay
import qsbk.app.core.ext.triggerLastTime

abstract class ViewHelper : DefaultLifecycleObserver {
    
    /**
     * Holds every view found so far, keyed by id. A cached view keeps being returned even if the
     * hierarchy replaces it, until onDestroy clears the array.
     */
    private val views: SparseArray<View> = SparseArray()
    
    /**
     * Subclasses call this from init. One helper may observe several owners, as FragmentViewHelper
     * does with each view lifecycle, and a destroy from any of them empties the cache.
     */
    protected fun bindLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }

    fun <T : View?> getView(viewId: Int): T {
        // Throws IllegalStateException through error when the id resolves to nothing.
        return getViewOrNull(viewId) ?: error("No view found with id $viewId")
    }

    fun <T : View?> getViewOrNull(viewId: Int): T? {
        var view = views[viewId]
        // On a miss the subclass lookup runs, and only a found view is stored, so an absent id is
        // searched again on every call.
        if (view == null) {
            view = findViewById<View>(viewId)
            if (view != null) {
                views.put(viewId, view)
            }
        }
        // T is erased, so this cast checks nothing at run time; a view of another class fails with
        // ClassCastException where the caller uses it as T.
        return view as? T
    }
    
    /**
     * Bypasses the cache: every call repeats the subclass lookup and never stores the result.
     */
    fun <T : View?> findView(viewId: Int): T? = findViewById(viewId)
    
    abstract fun <T : View?> findViewById(viewId: Int): T?
    
    abstract fun context(): Context
    
    /**
     * Returns this helper through apply so calls chain; a missing view makes it a no-op.
     */
    open fun setText(viewId: Int, value: CharSequence?) = apply { 
        getViewOrNull<TextView>(viewId)?.text = value 
    }
    
    open fun setText(viewId: Int, strId: Int) = apply { 
        getViewOrNull<TextView>(viewId)?.setText(strId) 
    }
    
    open fun setTextColor(viewId: Int, color: Int) = apply { 
        getViewOrNull<TextView>(viewId)?.setTextColor(color) 
    }
    
    open fun setTextColorRes(viewId: Int, colorRes: Int) = apply {
        // context() is reached only when the view exists; with FragmentViewHelper, requireContext
        // throws if the fragment is detached.
        getViewOrNull<TextView>(viewId)?.setTextColor(ContextCompat.getColor(context(), colorRes))
    }
    
    open fun setImageResource(viewId: Int, imageResId: Int) = apply { 
        getViewOrNull<ImageView>(viewId)?.setImageResource(imageResId) 
    }
    
    open fun setImageDrawable(viewId: Int, drawable: Drawable?) = apply { 
        getViewOrNull<ImageView>(viewId)?.setImageDrawable(drawable) 
    }
    
    open fun setImageBitmap(viewId: Int, bitmap: Bitmap?) = apply { 
        getViewOrNull<ImageView>(viewId)?.setImageBitmap(bitmap) 
    }
    
    open fun setImageUri(viewId: Int, uriString: String, placeholderResourceId: Int = 0) = apply {
        // Only a SimpleDraweeView is loaded, and any other view with this id is left untouched.
        getViewOrNull<View>(viewId)?.let {
            if(it is SimpleDraweeView) {
                it.load(uriString.toUri(), placeholderResourceId)
            }
        }
    }

    open fun setImageUri(viewId: Int, uri: Uri, placeholderResourceId: Int = 0) = apply {
        getViewOrNull<View>(viewId)?.let { if(it is SimpleDraweeView) it.load(uri, placeholderResourceId)  }
    }

    open fun setImageUri(viewId: Int, resourceId: Int, placeholderResourceId: Int = 0) = apply {
        // Fresco's UriUtil turns the resource id into a resource URI for the drawee to load.
        getViewOrNull<View>(viewId)?.let { if(it is SimpleDraweeView) it.load(UriUtil.getUriForResourceId(resourceId), placeholderResourceId)  }
    }
    
    open fun setBackgroundColor(viewId: Int, color: Int) = apply { 
        getViewOrNull<View>(viewId)?.setBackgroundColor(color) 
    }
    
    open fun setBackgroundResource(viewId: Int, backgroundRes: Int) = apply { 
        getViewOrNull<View>(viewId)?.setBackgroundResource(backgroundRes) 
    }

    open fun setVisible(viewId: Int) = apply {
        getViewOrNull<View>(viewId)?.extVisible()
    }

    open fun setInvisible(viewId: Int) = apply {
        getViewOrNull<View>(viewId)?.extInvisible()
    }

    open fun setGone(viewId: Int) = apply {
        getViewOrNull<View>(viewId)?.extGone()
    }

    open fun setEnabled(viewId: Int, isEnabled: Boolean) = apply {
        getViewOrNull<View>(viewId)?.isEnabled = isEnabled
    }

    /**
     * A zero id is ignored here, while setBackgroundResource passes 0 on to View, which removes
     * the background.
     */
    open fun setBackground(viewId: Int, resourceId: Int) = apply {
        if (resourceId != 0) {
            getViewOrNull<View>(viewId)?.setBackgroundResource(resourceId)
        }
    }
    
    /**
     * A null drawable keeps the current background. Below API 16 only the deprecated
     * setBackgroundDrawable exists.
     */
    open fun setBackground(viewId: Int, drawable: Drawable?) = apply {
        if (drawable != null) {
            getViewOrNull<View>(viewId)?.let {
                if (Build.VERSION.SDK_INT < 16) {
                    it.setBackgroundDrawable(drawable)
                } else {
                    it.background = drawable
                }
            }
        }
    }

    open fun clearOnClickListener(@IdRes id: Int) = apply {
        getViewOrNull<View>(id)?.setOnClickListener(null)
    }

    @JvmOverloads
    open fun setOnClickListener(id: Int, isThrottle: Boolean = false, listener: View.OnClickListener?) = apply {
        val view = getViewOrNull<View>(id)
        if (view != null) {
            if (isThrottle) {
                // The delay and last-click time live on the view, in elapsedRealtime milliseconds,
                // so any throttled listener set later on this view shares them.
                view.triggerDelay = 1000
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Tracker and VdsAgent see every click, including dropped ones. Example:
                        // with the last forwarded click at 5000 ms, a click at 5600 ms is dropped
                        // (600 < 1000), and one at 6000 ms passes and becomes the new last time.
                        Tracker.onClick(v)
                        VdsAgent.onClick(this, v)
                        // Only forward the click once the trigger delay has passed since the last one
                        val currentClickTime = SystemClock.elapsedRealtime()
                        if (currentClickTime - view.triggerLastTime >= view.triggerDelay) {
                            view.triggerLastTime = currentClickTime
                            listener?.onClick(v)
                        }
                    }
                })
            } else {
                // The listener is installed directly, so, unlike the lambda overload, no Tracker
                // or VdsAgent call wraps it; null clears the current listener.
                view.setOnClickListener(listener)
            }
        } else {
            logError("setOnClickListener: view is null, id = %d", id)
        }
    }

    /**
     * 设置点击事件的监听器，并提供Kotlin Lambda的版本
     *
     * @param isThrottle 是否开启防抖，默认为false
     **/
    open fun setOnClickListener(id: Int, isThrottle: Boolean = false, block: ((View) -> Unit)? = null) = apply {
        val view = getViewOrNull<View>(id)
        if (view != null) {
            // A null block changes nothing, so the previous listener stays, unlike passing null to
            // the other overload.
            if (block != null) {
                if (isThrottle) {
                    view.triggerDelay = 1000
                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            Tracker.onClick(v)
                            VdsAgent.onClick(this, v)
                            // Only forward the click once the trigger delay has passed since the last one
                            val currentClickTime = SystemClock.elapsedRealtime()
                            if (currentClickTime - view.triggerLastTime >= view.triggerDelay) {
                                view.triggerLastTime = currentClickTime
                                block.invoke(v)
                            }
                        }
                    })
                } else {
                    // Even unthrottled, the block is wrapped so Tracker and VdsAgent record each
                    // click before it runs.
                    view.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            Tracker.onClick(v)
                            VdsAgent.onClick(this, v)
                            block.invoke(v)
                        }
                    })
                }
            }
        } else {
            logError("setOnClickListener: view is null, id = %d", id)
        }
    }

    open fun clearOnLongClickListener(@IdRes id: Int) = apply {
        getViewOrNull<View>(id)?.setOnLongClickListener(null)
    }

    open fun setOnLongClickListener(id: Int, listener: View.OnLongClickListener?) = apply {
        val view = getViewOrNull<View>(id)
        if (view != null) {
            view.setOnLongClickListener(listener)
        } else {
            logError("setOnLongClickListener: view is null, id = %d", id)
        }
    }

    open fun setOnLongClickListener(id: Int, block: ((View) -> Boolean)? = null) = apply {
        val view = getViewOrNull<View>(id)
        if (view != null) {
            // A null block keeps any existing long-click listener; the block's Boolean tells the
            // view whether the long click was consumed.
            if(block != null) {
                view.setOnLongClickListener { v -> block.invoke(v) }
            }
        } else {
            logError("setOnLongClickListener: view is null, id = %d", id)
        }
    }

    /**
     * The name says click, but this sets a touch listener; null removes the current one.
     */
    open fun setOnTouchClickListener(id: Int, listener: View.OnTouchListener?) = apply {
        val view = getViewOrNull<View>(id)
        if (view != null) {
            view.setOnTouchListener(listener)
        } else {
            logError("OnTouchListener: view is null, id = %d", id)
        }
    }

    private fun logError(format: String, vararg args: Any?) {
        var message = format

        // Formats with the default locale only when the format is non-empty and there are
        // arguments. A bad format becomes the message text instead of throwing, e.g. "…id = %d"
        // with 42 gives "…id = 42".
        if (!TextUtils.isEmpty(format) && args.isNotEmpty()) {
            message = try {
                String.format(Locale.getDefault(), format, *args)
            } catch (e: Exception) {
                "format「$format」, but occur an error: $e"
            }
        }

        Log.e("BaseViewHolder", message)
    }
    
    private fun clear() {
        views.clear()
    }
    
    /**
     * Dropping the cached views on destroy releases the finished host's views, and later lookups
     * go to findViewById again.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        clear()
    }

    companion object {
        /**
         * Chooses the helper from obj's runtime type; any other type throws RuntimeException.
         */
        @JvmStatic
        fun of(obj: Any): ViewHelper {
            return when (obj) {
                is ComponentActivity -> ActivityViewHelper(obj)
                is Fragment -> FragmentViewHelper(obj)
                is Window -> WindowViewHelper(obj)
                is android.view.View -> CommonViewHelper(obj)
                else -> throw RuntimeException("$obj is not support!")
            }
        }
    }
}

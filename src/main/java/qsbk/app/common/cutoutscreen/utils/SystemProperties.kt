/*
 * Reads Android system properties through reflection. When the object initializes, it looks up the
 * android.os.SystemProperties class once and caches that class's static get(String) method. Both
 * public get overloads invoke the cached method. Any failure along the way is printed and
 * swallowed, so callers get null or their default instead of an exception.
 */
package qsbk.app.common.cutoutscreen.utils

import java.lang.reflect.Method

/**
 * Get property
 */
object SystemProperties {
    /**
     * If the class or the method cannot be found, this stays null and every lookup falls back to
     * null or the default.
     */
    private val getStringProperty: Method? = getMethod(getClass("android.os.SystemProperties"))
    private fun getClass(name: String): Class<*>? {
        var c: Class<*>? = null
        try {
            c = Class.forName(name)
            if (c == null) {
                throw ClassNotFoundException()
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            // Second attempt with the system class loader when Class.forName fails.
            try {
                c = ClassLoader.getSystemClassLoader().loadClass(name)
            } catch (e1: ClassNotFoundException) {
                e1.printStackTrace()
            }
        }
        return c
    }

    private fun getMethod(clz: Class<*>?): Method? {
        var method: Method? = null
        try {
            if (clz != null) {
                method = clz.getMethod("get", String::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return method
    }

    @JvmStatic
    fun get(key: String): String? {
        var value: String? = null
        try {
            // The receiver is null because the reflected get is static.
            val prop = getStringProperty?.invoke(null, key) as String?
            if (prop != null) {
                value = prop.trim()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    @JvmStatic
    operator fun get(key: String, defaultValue: String?): String? {
        var value = defaultValue
        try {
            val prop = getStringProperty?.invoke(null, key) as String?
            if (prop?.trim()?.isNotEmpty() == true) {
                value = prop.trim()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }
}

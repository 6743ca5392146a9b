package qsbk.app.core.utils.rom

import java.lang.reflect.Method

/**
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String). It
 * looks up the method once, when the object is initialised. Both getters trim the result and never
 * throw.
 */
object SystemProperties {
    /**
     * Stays null if the class or its get method cannot be found; every lookup then falls back to
     * the empty string or the default.
     */
    private val getStringProperty = getMethod(getClass("android.os.SystemProperties"))

    /**
     * 通过反射加载类，失败时改用系统类加载器
     */
    private fun getClass(className: String): Class<*>? {
        var clz: Class<*>? = null
        try {
            clz = Class.forName(className)
            if (clz == null) {
                throw ClassNotFoundException()
            }
        } catch (e: ClassNotFoundException) {
            try {
                clz = ClassLoader.getSystemClassLoader().loadClass(className)
            } catch (ecFix: ClassNotFoundException) {
                //ignored
            }
        }
        return clz
    }

    /**
     * Returns null instead of throwing, both when clz is null and when the lookup fails.
     */
    private fun getMethod(clz: Class<*>?): Method? {
        var method: Method? = null
        if (clz != null) {
            try {
                method = clz.getMethod("get", String::class.java)
            } catch (e: Exception) {
                //ignored
            }
        }
        return method
    }

    /**
     * Returns an empty string when the property is missing, when the reflected method is
     * unavailable, or when the call fails.
     */
    operator fun get(key: String): String {
        return try {
            (getStringProperty?.invoke(null, key) as String?)?.trim().orEmpty()
        } catch (ignored: Exception) {
            ""
        }
    }

    operator fun get(key: String, def: String): String {
        return try {
            val v = (getStringProperty?.invoke(null, key) as String?)?.trim()
            // A value made only of whitespace trims to empty, so it also yields def.
            if (v.isNullOrEmpty()) def else v!!
        } catch (ignored: Exception) {
            def
        }
    }
}

/*
 * JvmName fixes the Java class name that holds the top-level getActivity. getActivity returns the
 * first activity whose record in ActivityThread's private mActivities map is not paused, reading
 * framework internals through reflection. Any reflection failure is printed and gives null, and so
 * does a map where every record is paused.
 */
@file:JvmName("LiveWebSocketAdbBroadcastKt")

package qsbk.app.live.debug

import android.app.Activity

// 通过反射获取当前Activity
fun getActivity(): Activity? {
    try {
        val activityThreadClass = Class.forName("android.app.ActivityThread")
        val activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null)
        val activitiesField = activityThreadClass.getDeclaredField("mActivities")
        activitiesField.isAccessible = true
        val activities = activitiesField.get(activityThread) as Map<*, *>
        // If several activities are unpaused, the map's iteration order decides which one is
        // returned.
        for (activityRecord in activities.values) {
            val activityRecordClass: Class<*> = activityRecord!!.javaClass
            val pausedField = activityRecordClass.getDeclaredField("paused")
            pausedField.isAccessible = true
            if (!pausedField.getBoolean(activityRecord)) {
                val activityField = activityRecordClass.getDeclaredField("activity")
                activityField.isAccessible = true
                return activityField.get(activityRecord) as Activity
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

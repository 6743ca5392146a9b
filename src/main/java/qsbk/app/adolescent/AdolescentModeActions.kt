package qsbk.app.adolescent

import java.util.Calendar

/** The password screens of teen mode, after the remind screens 1 (opened), 2 (timeout), 3 (night) and 4 (forbidden). */
const val ACTION_ADOLESCENT_MODE_OPEN = 5
const val ACTION_ADOLESCENT_MODE_CLOSE = 6
const val ACTION_ADOLESCENT_MODE_INPUT_PWD = 7

/** Whether the time (ms) falls on today's date. */
fun isTodayMS(timeMillis: Long): Boolean {
    val now = Calendar.getInstance()
    val then = Calendar.getInstance().apply { timeInMillis = timeMillis }
    return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
}

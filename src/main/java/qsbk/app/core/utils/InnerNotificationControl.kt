/*
 * Holds a single process-wide flag, readable statically from Java.
 */
package qsbk.app.core.utils

object InnerNotificationControl {

    @JvmStatic
    var canShowNotification = true

}

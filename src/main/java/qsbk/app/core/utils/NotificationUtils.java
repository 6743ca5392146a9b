/*
 * Cancels a shown notification by its id through the system's NotificationManager, using the
 * application context.
 */
package qsbk.app.core.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Notifications of the app.
 */
public class NotificationUtils {

    public static void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) AppUtils.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}

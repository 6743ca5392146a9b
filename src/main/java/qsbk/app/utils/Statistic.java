package qsbk.app.utils;

import android.app.Activity;
import android.content.Context;

import qsbk.app.core.stat.QbStatService;

/**
 * The app's event stats, handed on to the stat service; the browse type of a screen is its name.
 */
public class Statistic {

    private static final Statistic sInstance = new Statistic();

    public static Statistic getInstance() {
        return sInstance;
    }

    /** The name a scenario is reported under. */
    public static String getTransName(String scenario) {
        return scenario == null ? "" : scenario;
    }

    public static String getStatBrowseTypeByActivity(Activity activity) {
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    public void onEvent(Context context, String event, String key, String value) {
        QbStatService.onEvent(event, key, value);
    }
}

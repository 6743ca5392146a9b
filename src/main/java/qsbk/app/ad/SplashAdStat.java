package qsbk.app.ad;

import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.core.stat.QbStatService;

/**
 * Stat events of splash ads: load, load failure (with its reason), show and click.
 */
public class SplashAdStat {
    private static final String EVENT = "splash_ad";

    public static StatParams buildParams() {
        return new StatParams();
    }

    public static void onEvent(String action, StatParams params, String detail) {
        QbStatService.onEvent(EVENT, action, String.valueOf(params), detail);
    }
}

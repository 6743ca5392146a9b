/*
 * Reports feed-ad events under the single event name "feeds_ad", with the action as the second
 * value and the params' query-style string as the third. Show and click also pass the item
 * position, and close passes the reason.
 */
package qsbk.app.ad.feedsad;

import qsbk.app.core.stat.QbStatService;

/**
 * Stat events of feed ads: request, load, load failure, show, click and close (with the reason).
 */
public class FeedsAdStat2 {
    private static final String EVENT = "feeds_ad";

    public static StatParams buidParams() {
        return new StatParams();
    }

    public static void onRequest(StatParams params) {
        // String.valueOf turns null params into the text "null" instead of throwing.
        QbStatService.onEvent(EVENT, "request", String.valueOf(params));
    }

    public static void onLoadFail(StatParams params) {
        QbStatService.onEvent(EVENT, "load_fail", String.valueOf(params));
    }

    public static void onLoad(StatParams params) {
        QbStatService.onEvent(EVENT, "load", String.valueOf(params));
    }

    public static void onShow(StatParams params, int position) {
        QbStatService.onEvent(EVENT, "show", String.valueOf(params), position);
    }

    public static void onClick(StatParams params, int position) {
        QbStatService.onEvent(EVENT, "click", String.valueOf(params), position);
    }

    public static void onClose(StatParams params, String reason) {
        QbStatService.onEvent(EVENT, "close", String.valueOf(params), reason);
    }
}

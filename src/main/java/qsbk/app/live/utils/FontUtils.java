/*
 * Lazily loads a bold typeface from the app's assets and reuses it.
 */
package qsbk.app.live.utils;

import android.graphics.Typeface;

import qsbk.app.core.utils.AppUtils;

/**
 * The app's own fonts, from its assets (loaded once).
 */
public class FontUtils {

    private static Typeface sBloggerSansBold;

    /**
     * Synchronized so concurrent first calls build only one Typeface.
     */
    public static synchronized Typeface getBloggerSansFontBold() {
        if (sBloggerSansBold == null) {
            sBloggerSansBold = Typeface.createFromAsset(AppUtils.getInstance().getAppContext().getAssets(), "fonts/BloggerSans-Bold.ttf");
        }
        return sBloggerSansBold;
    }
}

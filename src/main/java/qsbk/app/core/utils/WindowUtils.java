/*
 * Converts dp and sp to pixels, reads dimensions and screen sizes from the app context's
 * resources, and switches an activity between drawing under a transparent navigation bar and a
 * black one. Both conversions round to the nearest pixel by adding 0.5 before truncating.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen metrics and window flags.
 */
public class WindowUtils {

    private static Resources res() {
        return AppUtils.getInstance().getAppContext().getResources();
    }

    public static int dp2Px(int dp) {
        // For example, 10 dp at density 2.75 is 27.5 px, which plus 0.5 truncates to 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res().getDisplayMetrics()) + 0.5f);
    }

    public static int getDimen(int resId) {
        return res().getDimensionPixelSize(resId);
    }

    public static int getScreenWidth() {
        return res().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the resources' display metrics, which may leave out system bar areas;
     * getScreenExactHeight reads the real display size.
     */
    public static int getScreenHeight() {
        return res().getDisplayMetrics().heightPixels;
    }

    /** The full display height, system bars included. */
    public static int getScreenExactHeight() {
        WindowManager wm = (WindowManager) AppUtils.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the whole physical display, unlike the resource metrics.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        // Looks up the platform's own dimen by name; an id of 0 means it was not found, and 24 dp
        // is used instead.
        int id = res().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res().getDimensionPixelSize(id) : dp2Px(24);
    }

    /** Lays the content out under a transparent navigation bar. */
    public static void setTransparentNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // OR-ing keeps the existing flags. LAYOUT_STABLE keeps insets steady while HIDE_NAVIGATION
        // lets the content extend under the bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Gives the navigation bar back its own (black) background, content above it. */
    public static void setNonTransparentNavigationBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setNavigationBarColor(Color.BLACK);
        View decor = window.getDecorView();
        // Only the hide-navigation layout flag is cleared; LAYOUT_STABLE from the transparent
        // variant stays set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}

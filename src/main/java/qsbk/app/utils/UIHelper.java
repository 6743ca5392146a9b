package qsbk.app.utils;

import android.content.Context;
import android.view.View;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.utils.Utils;

/**
 * Sizes and view decoration used by the app's screens.
 */
public class UIHelper {

    /** Clips the view to a rectangle with rounded corners of the given radius (px). */
    public static void setCornerAfterLollipop(View view, int radius) {
        Utils.setCornerAfterLollipop(view, radius);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dip2px(QsbkApp.mContext, dp);
    }

    public static int getDefaultImagePlaceHolder() {
        return R.drawable.live_cover_placeholder;
    }

    public static int getScreenWidth() {
        return WindowUtils.getScreenWidth();
    }
}

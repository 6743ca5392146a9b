/*
 * Builds a small rounded line indicator for pager tabs with a fixed shape and interpolators;
 * callers pass either a color value or a color resource, which is resolved first and then sent
 * through the same builder.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.res.ResourcesCompat;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public final class PageIndicatorHelper {

    public static IPagerIndicator generateWithColorResId(Context context, int colorResId) {
        // A null theme resolves the color without theme attributes.
        return generate(context, ResourcesCompat.getColor(context.getResources(), colorResId, null));
    }

    public static IPagerIndicator generate(Context context, int color) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // Exact mode with equal 5 dp height and width gives a fixed-size mark, and its 3 dp radius
        // is over half of that 5 dp.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(WindowUtils.dp2Px(5));
        indicator.setLineWidth(WindowUtils.dp2Px(5));
        indicator.setRoundRadius(WindowUtils.dp2Px(3));
        // Different start and end interpolators give the two edges different speed curves.
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator());
        indicator.setColors(color);

        return indicator;
    }
}

package qsbk.app.live.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.WindowUtils;

/**
 * Drawing and stats of the newbie guides.
 */
public class GuideHelper {

    /** Outlines a highlighted area with a white dashed rounded border. */
    public static void drawHighlight(Canvas canvas, RectF rectF) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WindowUtils.dp2Px(2));
        paint.setPathEffect(new DashPathEffect(new float[]{WindowUtils.dp2Px(4), WindowUtils.dp2Px(4)}, 0));
        float radius = WindowUtils.dp2Px(8);
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    /** The 1v1 entry guide was shown ("show") or tapped through ("enter"). */
    public static void stateOvoGuide(String action) {
        StatServiceHelper.onEvent("mobile_1v1_guide", "action", action);
    }
}

package qsbk.app.live.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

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

    /** Outlines a highlighted button with a solid white rounded border of the given radius and width. */
    public static void drawHighlight(Canvas canvas, RectF rectF, int radius, int strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rectF, radius, radius, paint);
    }

    /** Rings a highlighted round button, the ring the given offset outside the area. */
    public static void drawCircleHighlight(Canvas canvas, RectF rectF, int offset) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WindowUtils.dp2Px(2));
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), Math.min(rectF.width(), rectF.height()) / 2 + offset, paint);
    }

    /** The date guide of the call screen was shown ("show") or tapped ("click"), with a free card or not. */
    public static void stateDateGuide(boolean free, String action) {
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("free", free);
        StatServiceHelper.onEvent("mobile_1v1_date_guide", map);
    }

    /** The 1v1 entry guide was shown ("show") or tapped through ("enter"). */
    public static void stateOvoGuide(String action) {
        StatServiceHelper.onEvent("mobile_1v1_guide", "action", action);
    }
}

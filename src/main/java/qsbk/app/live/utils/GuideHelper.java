package qsbk.app.live.utils;

import android.content.Context;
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
        drawHighlight(canvas, rectF, WindowUtils.dp2Px(8));
    }

    /** The same border with the given corner radius. */
    public static void drawHighlight(Canvas canvas, RectF rectF, int cornerRadius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WindowUtils.dp2Px(2));
        paint.setPathEffect(new DashPathEffect(new float[]{WindowUtils.dp2Px(4), WindowUtils.dp2Px(4)}, 0));
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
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

    /** The choose-a-gift guide (strong or weak) was shown ("show") or tapped through ("click"). */
    public static void statGiftGuideOfChoose(Context context, boolean strong, String action) {
        statGiftGuide("mobile_gift_guide_choose", strong, action);
    }

    /** The send-the-gift guide (strong or weak) was shown or tapped through. */
    public static void statGiftGuideOfSend(Context context, boolean strong, String action) {
        statGiftGuide("mobile_gift_guide_send", strong, action);
    }

    private static void statGiftGuide(String event, boolean strong, String action) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", strong ? "strong" : "weak");
        map.put("action", action);
        StatServiceHelper.onEvent(event, map);
    }
}

package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

/** Stand-in for NewbieGuide's highlight draw callback (see {@link com.app.hubert.guide.NewbieGuide}). */
public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}

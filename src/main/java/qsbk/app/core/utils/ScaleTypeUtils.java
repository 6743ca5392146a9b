package qsbk.app.core.utils;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/** Fresco scale types beside the built-in ones. */
public class ScaleTypeUtils {

    /** Fills the width and keeps the picture's bottom at the view's bottom. */
    public static class ScaleTypeFitXBottom extends ScalingUtils.AbstractScaleType {
        public static final ScalingUtils.ScaleType INSTANCE = new ScaleTypeFitXBottom();

        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                                     float focusX, float focusY, float scaleX, float scaleY) {
            float dx = parentRect.left;
            float dy = parentRect.top + (parentRect.height() - childHeight * scaleX);
            outTransform.setScale(scaleX, scaleX);
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }
}

/*
 * Checks that a ScaleProgressBar sizes its progress layer to the progress fraction of the width
 * and to half the height, centred, while the background layer keeps the full height. The bar is
 * given a two-layer drawable, a max of 100 and progress 30, then measured, laid out and drawn once
 * at 200 by 40 before the layer bounds are read.
 */
package qsbk.app.core.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.core.widget.progress.ScaleProgressBar;

@RunWith(RobolectricTestRunner.class)
public class ScaleProgressBarTest {

    @Test
    public void theProgressLayerIsAsWideAsTheProgressAndHalfAsHigh() {
        ScaleProgressBar bar = new ScaleProgressBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().setStyleAttribute("@android:style/Widget.ProgressBar.Horizontal").build());
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(0xFF000000), new ColorDrawable(0xFFFF0000)});
        // The layers are found later by these ids, not by index, so each id must name the layer it
        // is meant to.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        bar.setProgressDrawable(layers);
        bar.setMax(100);
        bar.setProgress(30);
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 40);
        // The bounds are read only after a real draw into a bitmap of the bar's exact size, so the
        // test covers the sizes the bar holds once drawn.
        bar.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));

        // Worked numbers: width 30 / 100 × 200 = 60, height 40 / 2 = 20, centred in 40 gives top
        // 10 and bottom 30.
        assertEquals(new Rect(0, 10, 60, 30), layers.findDrawableByLayerId(android.R.id.progress).getBounds());
        assertEquals(0, layers.findDrawableByLayerId(android.R.id.background).getBounds().top);
        assertEquals(40, layers.findDrawableByLayerId(android.R.id.background).getBounds().bottom);
    }
}

package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The experience bar: how far the current level's experience has come (progress of max); in the
 * gift box the secondary bar adds the chosen gift's.
 */
public class ExpProgressView extends ProgressBar {

    public ExpProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}

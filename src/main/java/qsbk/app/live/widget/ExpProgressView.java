package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The level bar of the gift box: the experience so far and, as the secondary bar, with the chosen gift's. */
public class ExpProgressView extends ProgressBar {
    public ExpProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}

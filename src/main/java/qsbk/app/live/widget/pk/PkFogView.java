package qsbk.app.live.widget.pk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The fog over the PK points while a fog prop works: a grey veil that breathes once as it shows.
 */
public class PkFogView extends View {

    public PkFogView(Context context) {
        this(context, null);
    }

    public PkFogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#B3808080"));
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isShown()) {
            animate().alpha(0.6f).setDuration(1000).withEndAction(() -> animate().alpha(1f).setDuration(1000));
        }
    }

    public void releaseResource() {
        animate().cancel();
        setAlpha(1f);
    }
}

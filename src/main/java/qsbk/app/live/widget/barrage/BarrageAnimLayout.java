package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The barrage lines over the room (one child a line); a game in the chat column takes a line's room. */
public class BarrageAnimLayout extends LinearLayout {
    public BarrageAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Takes the line out of use (it is no longer shown). */
    public void removeBarrageLine(int index) {
        View line = getChildAt(index);
        if (line != null) {
            line.setVisibility(GONE);
        }
    }
}

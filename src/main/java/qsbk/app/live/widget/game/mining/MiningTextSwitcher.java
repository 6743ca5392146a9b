/*
 * Shows a list of texts one at a time, advancing every 3 s in a loop while there are two or more.
 * setTexts copies the list, shows the first entry and starts the mNext loop, which reposts itself.
 * A tap reports mIndex, which is the position of the text on screen in the last list given.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.TextSwitcher;

import java.util.ArrayList;
import java.util.List;

/** The big-reward notices, one at a time, changing every 3 s; a tap tells the callback which. */
public class MiningTextSwitcher extends TextSwitcher {
    private final List<String> mTexts = new ArrayList<>();
    private int mIndex;
    private Callback mCallback;

    public interface Callback {
        void onClick(int position);
    }

    public MiningTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory builds the views the switcher alternates between, so each text appears on a
        // single line, centred vertically, in the same colour.
        setFactory(() -> {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setTextColor(0xFFFFE082);
            view.setSingleLine();
            return view;
        });
        setOnClickListener(v -> {
            if (mCallback != null && !mTexts.isEmpty()) {
                mCallback.onClick(mIndex);
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setTexts(List<String> texts) {
        mTexts.clear();
        if (texts != null) {
            mTexts.addAll(texts);
        }
        mIndex = 0;
        // Removing the pending step first keeps only one loop running, and it stops a loop started
        // for an older list from stepping through the new one.
        removeCallbacks(mNext);
        setText(mTexts.isEmpty() ? "" : mTexts.get(0));
        if (mTexts.size() > 1) {
            postDelayed(mNext, 3000);
        }
    }

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // Wraps back to 0 after the last text: with 3 texts the index goes 0, 1, 2, 0. The
            // loop only starts when there are at least two texts, and setTexts removes it before
            // replacing the list, so the size here is never 0.
            mIndex = (mIndex + 1) % mTexts.size();
            setText(mTexts.get(mIndex));
            postDelayed(this, 3000);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}

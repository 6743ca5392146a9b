package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedList;

import qsbk.app.live.model.LiveGlobalGiftMessage;

/**
 * The global gift banner: the announced gifts show one after another, each for SHOW_TIME ms, and
 * the banner hides when none is left.
 */
public class GlobalGiftView extends AppCompatTextView {

    private static final long SHOW_TIME = 5000;

    private final LinkedList<LiveGlobalGiftMessage> mMessages = new LinkedList<>();

    private final Runnable mShowNext = this::showNext;

    private boolean mShowing;

    public GlobalGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0x99FF5E7A);
        setVisibility(GONE);
    }

    public void addGlobalGift(LiveGlobalGiftMessage message) {
        mMessages.add(message);
        if (!mShowing) {
            showNext();
        }
    }

    private void showNext() {
        LiveGlobalGiftMessage message = mMessages.poll();
        mShowing = message != null;
        if (message == null) {
            setVisibility(GONE);
            return;
        }
        setText(message.getContent());
        setVisibility(VISIBLE);
        postDelayed(mShowNext, SHOW_TIME);
    }

    /** Drops the banner shown and the ones waiting. */
    public void clearAnim() {
        removeCallbacks(mShowNext);
        mMessages.clear();
        showNext();
    }

    public void releaseResource() {
        clearAnim();
    }
}

package qsbk.app.live.widget.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveUser;

/**
 * The room's gift layer: each gift sent shows as the gift's picture with "sender sent gift xN" for
 * SHOW_TIME ms, one after another in the order they came; its content hides when none is left (the
 * layer's own visibility is its room's: the touch presenter hides the large one while the screen is cleared).
 */
public class GiftLayout extends LinearLayout {

    private static final long SHOW_TIME = 3000;

    private final LinkedList<LiveGiftMessage> mGifts = new LinkedList<>();

    private final Runnable mShowNext = this::showNext;

    protected final SimpleDraweeView mGiftView;
    protected final TextView mTextView;

    private boolean mShowing;

    public GiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.live_gift_anim_icon_size);
        mGiftView = new SimpleDraweeView(context);
        addView(mGiftView, new LayoutParams(iconSize, iconSize));
        mTextView = new TextView(context);
        mTextView.setTextColor(0xFFFFFFFF);
        mTextView.setBackgroundColor(0x66000000);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setGiftVisibility(GONE);
    }

    public void addGift(LiveGiftMessage msg) {
        mGifts.add(msg);
        if (!mShowing) {
            showNext();
        }
    }

    private void showNext() {
        LiveGiftMessage msg = mGifts.poll();
        mShowing = msg != null;
        if (msg == null) {
            setGiftVisibility(GONE);
            return;
        }
        GiftData gift = ConfigInfoUtil.instance().getGiftDataById(msg.getGiftId());
        mGiftView.setImageURI(getImageUrl(gift));
        LiveUser sender = msg.getUser();
        mTextView.setText(getContext().getString(R.string.live_gift_anim_text, sender != null ? sender.getName() : "",
                gift != null ? gift.getName() : "", msg.getComboCount()));
        setGiftVisibility(VISIBLE);
        postDelayed(mShowNext, SHOW_TIME);
    }

    private void setGiftVisibility(int visibility) {
        mGiftView.setVisibility(visibility);
        mTextView.setVisibility(visibility);
    }

    /** The gift's icon; LargeGiftLayout shows its full-screen effect instead. */
    protected String getImageUrl(GiftData gift) {
        return gift != null && !TextUtils.isEmpty(gift.ig) ? gift.ig : null;
    }

    /** Drops the gift shown and the ones waiting. */
    public void clearAnim() {
        removeCallbacks(mShowNext);
        mGifts.clear();
        showNext();
    }

    public void releaseResource() {
        clearAnim();
    }
}

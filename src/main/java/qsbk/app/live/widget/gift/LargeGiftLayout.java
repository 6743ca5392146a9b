package qsbk.app.live.widget.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import qsbk.app.core.model.FrameAnimationData;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.model.LiveGiftMessage;

/**
 * The room's full-screen gift layer: a gift with a full-screen effect (gv2, else the gc frames)
 * shows that effect across the screen with its caption, one after another like {@link GiftLayout}.
 */
public class LargeGiftLayout extends GiftLayout {

    public LargeGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mGiftView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mGiftView.setAspectRatio(1f);
    }

    /** Whether the gift of msg has a full-screen effect to show here (others go to the GiftLayout). */
    public boolean isSupportLargeAnim(LiveGiftMessage msg) {
        return getImageUrl(ConfigInfoUtil.instance().getGiftDataById(msg.getGiftId())) != null;
    }

    @Override
    protected String getImageUrl(GiftData gift) {
        if (gift == null) {
            return null;
        }
        if (gift.gv2 != null && !TextUtils.isEmpty(gift.gv2.r)) {
            return gift.gv2.r;
        }
        FrameAnimationData frames = gift.gc != null && gift.gc.length > 0 ? gift.gc[0] : null;
        return frames != null && !TextUtils.isEmpty(frames.r) ? frames.r : null;
    }
}

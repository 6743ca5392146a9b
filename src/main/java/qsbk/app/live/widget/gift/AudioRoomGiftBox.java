package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.core.model.IUser;

/**
 * The gift box of an audio room: the gifts go to the user picked on a seat, or to everyone on
 * the seats when "all" is chosen.
 */
public abstract class AudioRoomGiftBox extends GiftBox {
    protected IUser mAttachUser;
    protected boolean mGiftAllSelected;

    public AudioRoomGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IUser getAttachUser() {
        return mAttachUser;
    }

    public boolean isGiftAllSelected() {
        return mGiftAllSelected;
    }
}

/*
 * Wish update message whose content holds a list of wish gift items in wd. Both validity and
 * completion are judged from that list, which is read through getWishGiftItems.
 */
package qsbk.app.live.model;

import java.util.List;

import qsbk.app.live.ui.wish.model.WishGiftItem;

public class LiveWishUpdateMessage extends LiveMessage {

    public static class LiveWishUpdateMessageContent extends LiveCommonMessageContent{

        public List<WishGiftItem> wd;

    }

    public LiveWishUpdateMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public boolean isValid() {
        List<WishGiftItem> items = getWishGiftItems();
        return items != null && !items.isEmpty();
    }

    /**
     * True only for a non-empty list where every item reports completed. A null or empty list
     * counts as not finished.
     */
    public boolean isFinished() {
        if (isValid()) {
            List<WishGiftItem> items = getWishGiftItems();
            for (WishGiftItem item : items) {
                if (!item.isCompleted()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public List<WishGiftItem> getWishGiftItems() {
        if (m == null || m.wd == null) {
            return null;
        }
        return m.wd;
    }
}

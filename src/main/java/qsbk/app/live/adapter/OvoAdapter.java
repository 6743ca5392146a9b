/*
 * Renders a mixed list of OvoItemEntity cards through BaseMultiItemQuickAdapter, which picks each
 * card's layout by its item type. Anchor and live cards share item_ovo_list, and the entry card
 * has its own layout. convert rounds every card's corners and then fills the views for the card's
 * type, registering the start button as a child click so the adapter's child-click listener
 * receives it. Anchor cards choose their start icon from OvoSaidHiCache and send a show event
 * tagged with mListTag each time they are bound.
 */
package qsbk.app.live.adapter;

import android.text.TextUtils;

import java.util.List;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.entity.MultiItemEntity;
import qsbk.app.core.adapter.base.multi.BaseMultiItemQuickAdapter;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.OvoEntry;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.ovo.OvoSaidHiCache;
import qsbk.app.live.utils.Utils;

/**
 * Cards of the 1v1 list: an anchor (cover, name, "city·age·state" and a start button that greets,
 * or opens the chat once greeted), the entry card, and pinned live rooms (start button opens the
 * room). The start button is a child click.
 */
public class OvoAdapter extends BaseMultiItemQuickAdapter<OvoAdapter.OvoItemEntity, BaseViewHolder> {

    /**
     * The list name sent with each anchor show event.
     */
    private final String mListTag;

    public OvoAdapter(List<OvoItemEntity> data, String listTag) {
        super(data);
        addItemType(OvoItemEntity.TYPE_OVO, R.layout.item_ovo_list);
        addItemType(OvoItemEntity.TYPE_OVO_ENTRY, R.layout.item_ovo_entry);
        addItemType(OvoItemEntity.TYPE_LIVE, R.layout.item_ovo_list);
        mListTag = listTag;
    }

    @Override
    protected void convert(BaseViewHolder helper, OvoItemEntity item) {
        // Every card gets corners rounded by 8dp converted to pixels.
        Utils.setCornerAfterLollipop(helper.itemView, WindowUtils.dp2Px(8));
        if (item.isOvo()) {
            OneVsOne ovo = item.getOvo();
            boolean saidHi = OvoSaidHiCache.INSTANCE.isSaidHiOfList(ovo);
            // A non-empty cover URL is used first, and otherwise the author's avatar is shown.
            helper.setImageURI(R.id.ovo_list_item_sdv_avatar, !TextUtils.isEmpty(ovo.coverUrl) ? ovo.coverUrl : ovo.getAuthorAvatar())
                    .setText(R.id.ovo_list_item_tv_name, ovo.getAuthorName())
                    .setText(R.id.ovo_list_item_tv_des, getDescription(ovo))
                    .setImageResource(R.id.ovo_list_item_sdv_start, saidHi ? R.drawable.ic_ovo_list_item_start_im : R.drawable.ic_ovo_list_item_start_accost)
                    .addOnClickListener(R.id.ovo_list_item_sdv_start);
            // Runs on every bind, so a card that scrolls back into view is reported again.
            StatServiceHelper.get().onUserShowEvent(ovo.author, mListTag);
        } else if (item.isLive()) {
            CommonVideo live = item.getLive();
            helper.setImageURI(R.id.ovo_list_item_sdv_avatar, live.getThumbUrl())
                    .setText(R.id.ovo_list_item_tv_name, live.getAuthorName())
                    .setText(R.id.ovo_list_item_tv_des, live.getContent())
                    .setImageResource(R.id.ovo_list_item_sdv_start, R.drawable.ic_ovo_list_item_start_live)
                    .addOnClickListener(R.id.ovo_list_item_sdv_start);
        } else if (item.isOvoEntry()) {
            OvoEntry entry = item.getOvoEntry();
            // The top image gets the first cover, and null when covers is null or empty.
            helper.setText(R.id.live_video_item_ovo_tv_title, entry.title)
                    .setText(R.id.live_video_item_ovo_tv_sub_title, entry.subTitle)
                    .setImageURI(R.id.live_video_item_ovo_sdv_top, entry.covers != null && !entry.covers.isEmpty() ? entry.covers.get(0) : null);
        }
    }

    /** "city·age岁·state" of the non-empty parts, e.g. "杭州·23岁·在线". */
    private static String getDescription(OneVsOne ovo) {
        // Each non-empty part is appended with a trailing '·' and the final character is cut off.
        // For example, location " A ", age 23 and an empty state build "A·23岁·" and return
        // "A·23岁".
        StringBuilder des = new StringBuilder();
        if (!TextUtils.isEmpty(ovo.location)) {
            des.append(ovo.location.trim()).append('·');
        }
        if (ovo.author != null && ovo.author.age > 0) {
            des.append(ovo.author.age).append("岁·");
        }
        if (!TextUtils.isEmpty(ovo.state)) {
            des.append(ovo.state.trim()).append('·');
        }
        // When no part is present the builder is empty, so the empty string is returned and
        // nothing is cut.
        return des.length() > 0 ? des.substring(0, des.length() - 1) : "";
    }

    /** Whether an anchor card of that ovo (same author) is in the list. */
    public static boolean contains(List<OvoItemEntity> items, OneVsOne ovo) {
        if (items != null && ovo != null) {
            for (OvoItemEntity item : items) {
                // Only anchor cards are compared, using OneVsOne.equals, and entry and live cards
                // are skipped.
                if (item.isOvo() && item.getOvo().equals(ovo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One card: an anchor (type 1), the entry card (type 2) or a live room (type 3). */
    public static class OvoItemEntity implements MultiItemEntity {
        public static final int TYPE_OVO = 1;
        public static final int TYPE_OVO_ENTRY = 2;
        public static final int TYPE_LIVE = 3;

        /**
         * mType says which of OneVsOne, OvoEntry or CommonVideo mData holds. The private
         * constructor and the wrap overloads are the only way to set the pair.
         */
        private final int mType;
        private final Object mData;

        private OvoItemEntity(int type, Object data) {
            mType = type;
            mData = data;
        }

        public static OvoItemEntity wrap(OneVsOne ovo) {
            return new OvoItemEntity(TYPE_OVO, ovo);
        }

        public static OvoItemEntity wrap(OvoEntry entry) {
            return new OvoItemEntity(TYPE_OVO_ENTRY, entry);
        }

        public static OvoItemEntity wrap(CommonVideo live) {
            return new OvoItemEntity(TYPE_LIVE, live);
        }

        public boolean isOvo() {
            return mType == TYPE_OVO;
        }

        public boolean isOvoEntry() {
            return mType == TYPE_OVO_ENTRY;
        }

        public boolean isLive() {
            return mType == TYPE_LIVE;
        }

        public OneVsOne getOvo() {
            // Each getter returns null unless the card is of its own type, so its cast matches
            // what the wrap overload stored.
            return isOvo() ? (OneVsOne) mData : null;
        }

        public OvoEntry getOvoEntry() {
            return isOvoEntry() ? (OvoEntry) mData : null;
        }

        public CommonVideo getLive() {
            return isLive() ? (CommonVideo) mData : null;
        }

        @Override
        public int getItemType() {
            // This value picks the layout registered with addItemType in the adapter's
            // constructor.
            return mType;
        }
    }
}

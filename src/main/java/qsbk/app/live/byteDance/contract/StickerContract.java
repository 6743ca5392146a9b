/*
 * Pairs the sticker panel's view with a presenter whose getItems(type) supplies the stickers of
 * one panel type.
 */
package qsbk.app.live.byteDance.contract;

import java.util.List;

import qsbk.app.live.byteDance.base.BasePresenter;
import qsbk.app.live.byteDance.base.IView;
import qsbk.app.live.byteDance.model.StickerItem;

/**
 * 贴纸面板。
 */
public interface StickerContract {

    interface View extends IView {
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract List<StickerItem> getItems(int type);
    }
}

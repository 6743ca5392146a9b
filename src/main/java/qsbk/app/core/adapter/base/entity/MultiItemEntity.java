package qsbk.app.core.adapter.base.entity;

/**
 * An item of {@link qsbk.app.core.adapter.base.multi.BaseMultiItemQuickAdapter}: its type picks
 * the row layout.
 */
public interface MultiItemEntity {
    int getItemType();
}

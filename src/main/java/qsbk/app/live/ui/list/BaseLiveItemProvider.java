/*
 * Base for list item providers that holds the discover list type, a flag for hiding the recommend
 * icon and a refresh view, each stored by its setter for subclasses to read.
 */
package qsbk.app.live.ui.list;

import android.view.View;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.delegate.BaseItemProvider;

public abstract class BaseLiveItemProvider<T> extends BaseItemProvider<T, BaseViewHolder> {

    protected String mDiscoverType;// 发现列表类型
    protected boolean mHideRecommendIcon;
    protected View mRefreshView;

    public void setDiscoverType(String type) {
        mDiscoverType = type;
    }

    public void setHideRecommendIcon(boolean isHideRecommend) {
        mHideRecommendIcon = isHideRecommend;
    }

    public void bindRefreshView(View refreshView) {
        mRefreshView = refreshView;
    }

}

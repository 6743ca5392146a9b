/*
 * Fragment form of the tab list screen: one refreshable list that reloads when it is empty and the
 * fragment is visible. initView binds the list and tags it with the concrete class name, and
 * initData records the user id. forceRefreshIfNeed overrides a base fragment hook; it clears the
 * list after a user change, then either reloads or shows a not-logged-in placeholder. Protected
 * hooks let subclasses change the refresh trigger, the login rule and the scroll cap.
 */
package qsbk.app.core.ui.base;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import qsbk.app.core.R;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.OnTabClickListener;
import qsbk.app.core.widget.RefreshRecyclerView;

public abstract class BaseTabListFragment<T> extends BaseFragment implements EmptyPlaceholderView.OnEmptyClickListener, OnTabClickListener {
    protected RefreshRecyclerView<T> mRefreshRecyclerView;
    /**
     * Last user id seen; a change clears stale rows from the previous user.
     */
    private long mLastVisibleUserId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_list;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresh_recycler_view);
        mRefreshRecyclerView.setRefreshTag(getClass().getSimpleName());
    }

    @Override
    protected void initData() {
        mLastVisibleUserId = UserInfoProviderHelper.getUserId();
    }

    @Override
    public void forceRefreshIfNeed() {
        // This compares against the last seen id, first captured in initData. A changed user clears the list so the
        // reload below can fire.
        if (mLastVisibleUserId != UserInfoProviderHelper.getUserId()) {
            mLastVisibleUserId = UserInfoProviderHelper.getUserId();
            clearData();
        }

        if (isVisibleToUser() && isNeedRefresh()) {
            if (checkUserLogin() && mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(getNotLoginText(), getActivity())) {
                // Disabled while the login placeholder covers an empty list; forceRefresh turns it
                // back on.
                mRefreshRecyclerView.setEnabled(false);
            } else {
                forceRefresh();
            }
        }
    }

    protected boolean isNeedRefresh() {
        return mRefreshRecyclerView != null && mRefreshRecyclerView.isDataEmpty();
    }

    protected boolean checkUserLogin() {
        return false;
    }

    protected String getNotLoginText() {
        return "暂未登录";
    }

    public void forceRefresh() {
        if (mRefreshRecyclerView != null) {
            GridLayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                // Jumps to the top before reloading. A result of -1, returned when no item is
                // fully visible, also triggers the jump.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
            mRefreshRecyclerView.setEnabled(true);
            mRefreshRecyclerView.forceRefresh();
        }
    }

    protected void clearData() {
        if (mRefreshRecyclerView != null && mRefreshRecyclerView.getAdapter() != null) {
            mRefreshRecyclerView.clearData();
        }
    }

    @Override
    public void onEmptyClick(View v) {
        forceRefresh();
    }

    @Override
    public void onTabClick() {
        GridLayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // The else branch reloads directly rather than through forceRefreshIfNeed, so tapping
            // the tab while at the top refreshes even a filled list.
            if (firstVisibleIndex != 0 && !isNeedRefresh()) {
                if (mRefreshRecyclerView.getRecyclerView() != null) {
                    int maxSmoothScrollPosition = getMaxSmoothScrollPosition();
                    // With the first fully visible item at 25 and a cap of 10, the list jumps to
                    // row 10 before the smooth scroll, which keeps the animation short; at 4 it
                    // animates straight to 0.
                    if (firstVisibleIndex >= maxSmoothScrollPosition) {
                        mRefreshRecyclerView.getRecyclerView().scrollToPosition(maxSmoothScrollPosition);
                    }
                    mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
                }
            } else {
                forceRefresh();
            }
        }
    }

    protected int getMaxSmoothScrollPosition() {
        return 10;
    }

    protected GridLayoutManager getLayoutManager() {
        return mRefreshRecyclerView != null ? mRefreshRecyclerView.getGridLayoutManager() : null;
    }
}

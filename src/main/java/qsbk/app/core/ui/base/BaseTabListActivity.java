/*
 * Base screen for a tab holding one refreshable list, which reloads whenever the list is empty
 * while the screen is resumed. initView binds the list and tags it with the concrete class name,
 * and initData records the current user id. Each onResume runs forceRefreshIfNeed, which clears
 * the list after a user change and then either reloads or shows a not-logged-in placeholder.
 * Tapping the tab again scrolls back to the top.
 */
package qsbk.app.core.ui.base;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import qsbk.app.core.R;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.OnTabClickListener;
import qsbk.app.core.widget.RefreshRecyclerView;

public abstract class BaseTabListActivity<T> extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, OnTabClickListener {

    public RefreshRecyclerView<T> mRefreshRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_list;
    }

    /**
     * Last user id this screen saw; comparing it on each resume detects a switch to another
     * signed-in user.
     */
    private long mLastVisibleUserId;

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
    public void onResume() {
        super.onResume();
        forceRefreshIfNeed();
    }

    /**
     * Visibility is just the resumed flag of the base activity, so a paused screen never reloads.
     */
    public boolean isVisibleToUser() {
        return isOnResume;
    }

    public void forceRefreshIfNeed() {
        // The user id is captured in initData and kept current here. If the signed-in user now differs, the old
        // list is cleared so the emptiness check below can trigger a reload.
        if (mLastVisibleUserId != UserInfoProviderHelper.getUserId()) {
            mLastVisibleUserId = UserInfoProviderHelper.getUserId();
            clearData();
        }

        // Only an empty list reloads. If a subclass requires login and the placeholder shows,
        // pull-to-refresh stays disabled until forceRefresh turns it back on.
        if (isVisibleToUser() && isNeedRefresh()) {
            if (checkUserLogin() && mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(getNotLoginText(), getActivity())) {
                mRefreshRecyclerView.setEnabled(false);
            } else {
                forceRefresh();
            }
        }
    }

    protected boolean isNeedRefresh() {
        return mRefreshRecyclerView != null && mRefreshRecyclerView.isDataEmpty();
    }

    /**
     * Defaults to false, which skips the login placeholder unless a subclass overrides it.
     */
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
            // A filled list scrolled away from the top animates back. At the top, or when the list
            // is empty, the tap goes through forceRefreshIfNeed, which leaves a filled list
            // untouched.
            if (firstVisibleIndex != 0 && !isNeedRefresh()) {
                if (mRefreshRecyclerView.getRecyclerView() != null) {
                    int maxSmoothScrollPosition = getMaxSmoothScrollPosition();
                    // Bounds the animation: with the first fully visible item at 25 and a cap of
                    // 10, the list jumps to 10 and animates from there; at 4 it animates directly.
                    if (firstVisibleIndex >= maxSmoothScrollPosition) {
                        mRefreshRecyclerView.getRecyclerView().scrollToPosition(maxSmoothScrollPosition);
                    }
                    mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
                }
            } else {
                forceRefreshIfNeed();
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

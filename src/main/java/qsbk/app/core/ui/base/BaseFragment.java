package qsbk.app.core.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base page: inflates {@link #getLayoutId()}, then runs {@link #initView()} and
 * {@link #initData()}. Whenever the page becomes visible to the user (resumed, shown, or its tab
 * selected) it calls {@link #forceRefreshIfNeed()}; becoming visible again after being hidden
 * also calls {@link #reVisibleIfNeed()}.
 */
public abstract class BaseFragment extends Fragment {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected View mRootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mRootView != null ? (T) mRootView.findViewById(id) : null;
    }

    /** Runs the task on the main thread (from a timer's thread, say). */
    public void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    /**
     * Resumed, not hidden, with its tab selected, and inside a visible parent page.
     */
    public boolean isVisibleToUser() {
        Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment && !((BaseFragment) parent).isVisibleToUser()) {
            return false;
        }
        return isResumed() && getUserVisibleHint() && !isHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser()) {
            forceRefreshIfNeed();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = isVisibleToUser();
        super.setUserVisibleHint(isVisibleToUser);
        onVisibilityChanged(wasVisible);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisibilityChanged(false);
        }
    }

    private void onVisibilityChanged(boolean wasVisible) {
        if (!wasVisible && isVisibleToUser()) {
            forceRefreshIfNeed();
            reVisibleIfNeed();
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment) {
                    ((BaseFragment) child).onVisibilityChanged(false);
                }
            }
        }
    }

    /**
     * Loads the page when it needs it; called each time the page becomes visible.
     */
    public void forceRefreshIfNeed() {
    }

    /**
     * Called when the page is shown again by its tab or by being unhidden.
     */
    public void reVisibleIfNeed() {
    }
}

/*
 * Base for presenters tied to a FragmentActivity. The constructor registers the presenter as a
 * lifecycle observer, so the activity's create and destroy events call the attachActivity and
 * detachActivity hooks that subclasses override. Helpers forward view lookup, string loading and
 * finishing to the activity, while delayed posting and resume checks go through the BaseActivity
 * when the activity is one.
 */
package qsbk.app.live.presenter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

public abstract class BasePresenter implements Presenter, DefaultLifecycleObserver {

    protected FragmentActivity mParentActivity;

    protected BaseActivity mBaseActivity;

    public BasePresenter(FragmentActivity activity) {
        mParentActivity = activity;
        // Left null for activities that are not a BaseActivity. In that case postDelayed and
        // removeDelayed do nothing and isOnResume returns false.
        if (activity instanceof BaseActivity)
            mBaseActivity = (BaseActivity) activity;
        // The activity must be non-null here. Once the presenter is registered, the activity's
        // ON_CREATE and ON_DESTROY events reach onCreate and onDestroy below.
        activity.getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        attachActivity(mParentActivity);
    }

    protected void attachActivity(FragmentActivity activity) {
        LogUtils.d(this.getClass().getSimpleName() + " attachActivity");
    }

    public <T extends View> T findViewById(int id) {
        return mParentActivity.findViewById(id);
    }

    protected <T extends View> T $(int id) {
        return findViewById(id);
    }

    public void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postDelayed(Runnable runnable, long time) {
        if (mBaseActivity != null) {
            mBaseActivity.postDelayed(runnable, time);
        }
    }

    public void removeDelayed(Runnable runnable) {
        if (mBaseActivity != null) {
            mBaseActivity.removeDelayed(runnable);
        }
    }


    public String getString(int stringId) {
        return AppUtils.getString(stringId);
    }

    public final String getString(int stringId, Object... formatArgs) {
        return AppUtils.getString(stringId, formatArgs);
    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public FragmentActivity getActivity() {
        return mParentActivity;
    }

    public boolean isOnResume() {
        return mBaseActivity != null && mBaseActivity.isOnResume;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        detachActivity();
    }

    public void finish() {
        if (mParentActivity != null) {
            mParentActivity.finish();
        }
    }

    public boolean isFinishing() {
        // A null activity counts as finishing, so callers can treat both cases the same.
        return mParentActivity == null || mParentActivity.isFinishing();
    }

    protected void detachActivity() {
        LogUtils.d(this.getClass().getSimpleName() + " detachActivity");
    }
}

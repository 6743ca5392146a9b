/*
 * Gives subclass screens a shared skeleton. onCreate applies the window flags chosen by
 * overridable hooks, sets the common base layout, and inflates the subclass layout into its
 * content area before initView and initData run. The main-thread handler and the saving dialog
 * belong to the activity. Both are cleared in onDestroy, so pending delayed tasks are dropped and
 * the dialog is dismissed when the screen goes away.
 */
package qsbk.app.core.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import qsbk.app.core.R;

/**
 * Base screen: its content is the layout from {@link #getLayoutId()} under a title bar that shows
 * once {@link #setUp()} is called; then {@link #initView()} and {@link #initData()} run, in that
 * order. It keeps whether it is resumed, runs delayed tasks on the main thread and shows a
 * "saving" progress dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set by onResume and onPause; both stay false until the first onResume.
     */
    public boolean isOnResume;
    public boolean isOnPause;

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whichever thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mSavingDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowFlags();
        // The base layout, with its title bar and content container, becomes the activity's root
        // view.
        super.setContentView(R.layout.core_base_activity);
        int layoutId = getLayoutId();
        // A subclass returning 0 gets only the base layout; any other id is inflated and attached
        // inside base_content.
        if (layoutId != 0) {
            getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.base_content), true);
        }
        // Runs after inflation so initView can find the subclass's views.
        initView();
        initData();
    }

    private void applyWindowFlags() {
        // Either hook alone is enough to make the status bar translucent.
        if (isNeedImmersiveStatusBar() || isStatusBarTransparent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isNeedImmersiveNavigationBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    protected boolean isNeedImmersiveStatusBar() {
        return false;
    }

    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    protected boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * Shows the title bar; its back button finishes the screen.
     */
    protected void setUp() {
        findViewById(R.id.base_title_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.base_back).setOnClickListener(v -> onBackPressed());
    }

    /** Shows or hides the title bar's back button. */
    public void setBaseBackVisibility(boolean visible) {
        findViewById(R.id.base_back).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Mirrors the activity title into the base title bar's text; the check skips this when
        // that view is not there.
        TextView titleView = findViewById(R.id.base_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public BaseActivity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
        isOnPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
        isOnPause = true;
    }

    @Override
    protected void onDestroy() {
        // Drops every pending task before the activity goes away, so none runs against a destroyed
        // screen.
        mHandler.removeCallbacksAndMessages(null);
        // Dismissed here so the dialog does not outlive its window.
        hideSavingDialog();
        super.onDestroy();
    }

    public void postDelayed(Runnable runnable) {
        // A zero delay still defers the task to a later turn of the main loop instead of running
        // it now.
        postDelayed(runnable, 0);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void removeDelayed(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public void showSavingDialog() {
        showSavingDialog(R.string.saving);
    }

    public void showSavingDialog(int resId) {
        showSavingDialog(getString(resId));
    }

    public void showSavingDialog(String message) {
        // A finishing activity shows no dialog, since its window is about to go.
        if (isFinishing()) {
            return;
        }
        // Created once and reused. It is not cancelable, so back or a tap outside cannot dismiss
        // it.
        if (mSavingDialog == null) {
            mSavingDialog = new ProgressDialog(this);
            mSavingDialog.setCancelable(false);
        }
        mSavingDialog.setMessage(message);
        // Calling again while the dialog is showing only changes its message.
        if (!mSavingDialog.isShowing()) {
            mSavingDialog.show();
        }
    }

    public void hideSavingDialog() {
        if (mSavingDialog != null && mSavingDialog.isShowing()) {
            mSavingDialog.dismiss();
        }
    }
}

/*
 * onCreate sets up the window, moves the lifecycle to CREATED, then calls initView and then
 * initData. onStart moves it to RESUMED, and dismiss moves it to DESTROYED. Subclasses provide the
 * layout and the two init hooks, and may override gravity, dim amount and cancel-on-outside-touch.
 */
package qsbk.app.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import qsbk.app.core.R;

/**
 * Base dialog: shows {@link #getLayoutId()} full width at {@link #getGravity()} with
 * {@link #getDimAmount()} behind it, then runs {@link #initView()} and {@link #initData()}. It is a
 * LifecycleOwner, created with the dialog and destroyed when dismissed, so requests bound to it
 * stop with it.
 */
public abstract class BaseDialog extends Dialog implements LifecycleOwner {

    private final Context mContext;
    /**
     * Stays INITIALIZED until onCreate, so observers see nothing before the view exists.
     */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    public BaseDialog(Context context) {
        this(context, R.style.SimpleDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before content is set; Android throws if it comes
        // after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        Window window = getWindow();
        if (window != null) {
            // Width fills the screen and height wraps the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(getGravity());
            window.setDimAmount(getDimAmount());
        }
        setCanceledOnTouchOutside(cancelOutside());
        // Moved to CREATED before initView, so observers added there receive ON_CREATE at once.
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a dismiss the registry is DESTROYED, so showing the dialog again doesn't try to
        // move it back up. From CREATED, this dispatches both ON_START and ON_RESUME.
        if (mLifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
            mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // INITIALIZED and DESTROYED both rank below CREATED, so a dialog that was never created,
        // or is dismissed twice, sends no ON_DESTROY.
        if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException where
     * the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected boolean cancelOutside() {
        return true;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * The context the dialog was created with (usually its Activity).
     */
    public Context getBaseContext() {
        return mContext;
    }
}

/*
 * Subclasses supply a layout and wire its views. The base fragment strips the dialog's title bar,
 * inflates that layout and passes the view to initViews. On each start it reapplies the window's
 * size, gravity, dim and outside-touch cancelling from the overridable getters. A dismiss listener
 * set by chaining is called after the fragment's own dismiss handling.
 */
package qsbk.app.core.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

/**
 * Base dialog fragment: its view is {@link #getLayoutId()}, handed to {@link #initViews(View)}
 * once the fragment holds it; its window is sized {@link #getWidthLayout()} x
 * {@link #getHeightLayout()} at {@link #getGravity()} with {@link #getDimAmount()} behind.
 */
public abstract class BaseDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * May stay null; onDismiss checks it before calling.
     */
    private DialogFragmentDismissListener mDismissListener;

    protected abstract int getLayoutId();

    protected abstract void initViews(View root);

    protected int getWidthLayout() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getHeightLayout() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * Passed to setCanceledOnTouchOutside in onStart; true lets a tap outside the window cancel
     * the dialog.
     */
    protected boolean isCanOutCancelable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be dropped before the dialog's content is set, which the fragment
        // does later with the view returned here. getDialog is null when the fragment is shown as
        // a plain fragment.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Not attached to the container: the fragment places the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, once the dialog exists and holds the fragment's view; with no
        // dialog there is no window to size.
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(isCanOutCancelable());
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = getWidthLayout();
            lp.height = getHeightLayout();
            lp.gravity = getGravity();
            lp.dimAmount = getDimAmount();
            window.setAttributes(lp);
            // dimAmount only takes effect while FLAG_DIM_BEHIND is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void show(FragmentActivity activity) {
        // The class's simple name is the tag, so every instance of one subclass shares a tag.
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    public BaseDialogFragment setOnDismissListener(DialogFragmentDismissListener listener) {
        mDismissListener = listener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }

    public interface DialogFragmentDismissListener {
        void onDismiss(DialogInterface dialog);
    }
}

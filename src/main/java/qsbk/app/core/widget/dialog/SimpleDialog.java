/*
 * The dialog inflates its layout once in the constructor, so the chained setters can fill views
 * before show; onCreate then installs that view. Each text setter shows or hides its view by
 * whether the text is empty. Builder keeps the same texts plus a cancel flag as plain values. In
 * build it creates the dialog with the builder's style and routes both buttons to overridable
 * methods that receive the owning fragment.
 */
package qsbk.app.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.R;

/**
 * An alert with a title, a message and up to two buttons, set up by chained calls. A button with
 * no text is hidden. Without a click listener of its own, each button dismisses the dialog.
 * {@link Builder} describes the same dialog for a {@link DialogFragment}.
 */
public class SimpleDialog extends Dialog {

    private final View mContent;
    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mPositive;
    private final TextView mNegative;

    public SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Inflated with no parent, so the layout's root loses its own layout params; the view is
        // held until onCreate sets it as content.
        mContent = getLayoutInflater().inflate(R.layout.core_simple_dialog, null);
        mTitle = mContent.findViewById(R.id.title);
        mMessage = mContent.findViewById(R.id.message);
        mPositive = mContent.findViewById(R.id.positive);
        mNegative = mContent.findViewById(R.id.negative);
        // Default button actions, replaced by the click-listener setters.
        mPositive.setOnClickListener(v -> dismiss());
        mNegative.setOnClickListener(v -> dismiss());
        // Every view starts hidden: null text counts as empty, so the title, message and both
        // buttons stay GONE until given text.
        title(null).message(null).positiveAction(null).negativeAction(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContent);
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Empty means null or length zero; e.g. message("") hides the message line.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public SimpleDialog title(CharSequence title) {
        setText(mTitle, title);
        return this;
    }

    public SimpleDialog message(CharSequence message) {
        setText(mMessage, message);
        return this;
    }

    public SimpleDialog positiveAction(CharSequence action) {
        setText(mPositive, action);
        return this;
    }

    public SimpleDialog negativeAction(CharSequence action) {
        setText(mNegative, action);
        return this;
    }

    /**
     * Replaces the default dismiss, so the dialog stays open unless the listener dismisses it.
     */
    public SimpleDialog positiveActionClickListener(View.OnClickListener listener) {
        mPositive.setOnClickListener(listener);
        return this;
    }

    public SimpleDialog negativeActionClickListener(View.OnClickListener listener) {
        mNegative.setOnClickListener(listener);
        return this;
    }

    /**
     * Same as positiveActionClickListener, without returning the dialog for chaining.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        positiveActionClickListener(listener);
    }

    public SimpleDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * The dialog's content view: title, message (id message) and buttons.
     */
    public View getContent() {
        return mContent;
    }

    /**
     * Describes a SimpleDialog shown by a {@link DialogFragment}: the fragment builds the dialog
     * with {@link #build(Context, DialogFragment)}, and the buttons call
     * {@link #onPositiveActionClicked(DialogFragment)} / {@link #onNegativeActionClicked(DialogFragment)},
     * which dismiss the fragment unless overridden.
     */
    public static class Builder {
        /**
         * Theme resource passed to the SimpleDialog constructor in build.
         */
        protected final int mStyleId;
        protected CharSequence mTitle;
        protected CharSequence mMessage;
        protected CharSequence mPositive;
        protected CharSequence mNegative;
        /**
         * Read by DialogFragment.newInstance, which applies it to the fragment; build itself does
         * not set it on the dialog.
         */
        protected boolean mCancelable = true;

        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder message(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder positiveAction(CharSequence action) {
            mPositive = action;
            return this;
        }

        public Builder negativeAction(CharSequence action) {
            mNegative = action;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public boolean isCancelable() {
            return mCancelable;
        }

        /**
         * Override to act on the positive button; the default only dismisses the fragment, which
         * also closes its dialog.
         */
        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        /**
         * Each call creates a new dialog from the stored values. The click lambdas call back on
         * this builder with the fragment given here, so a subclass's overrides decide what the
         * buttons do.
         */
        public Dialog build(Context context, final DialogFragment fragment) {
            return new SimpleDialog(context, mStyleId)
                    .title(mTitle)
                    .message(mMessage)
                    .positiveAction(mPositive)
                    .negativeAction(mNegative)
                    .positiveActionClickListener(v -> onPositiveActionClicked(fragment))
                    .negativeActionClickListener(v -> onNegativeActionClicked(fragment));
        }
    }
}

package qsbk.app.core.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import qsbk.app.core.R;

/**
 * A placeholder shown in place of a list: a progress spinner while loading, or an icon, a text and
 * an action button when there is nothing to show.
 */
public class EmptyPlaceholderView extends LinearLayout {

    protected ImageView mIcon;
    protected TextView mText;
    protected TextView mAction;
    protected ProgressBar mProgressBar;

    public EmptyPlaceholderView(Context context) {
        this(context, null);
    }

    public EmptyPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.core_empty_placeholder, this, true);
        mIcon = findViewById(R.id.empty_icon);
        mText = findViewById(R.id.empty_text);
        mAction = findViewById(R.id.empty_action);
        mProgressBar = findViewById(R.id.empty_progress);
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(VISIBLE);
        mIcon.setVisibility(GONE);
        mText.setVisibility(GONE);
        mAction.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * Shows the text; tapping the placeholder calls the listener.
     */
    public void setEmptyTextAndAction(int textResId, final OnEmptyClickListener listener) {
        setContent(0, getContext().getString(textResId), null, null);
        setOnClickListener(listener == null ? null : listener::onEmptyClick);
        setVisibility(VISIBLE);
    }

    /**
     * Fills the placeholder: an icon (0 for none), a text, and an action button shown when it has
     * both a text and a listener.
     */
    protected void setContent(int iconResId, CharSequence text, CharSequence action, View.OnClickListener actionListener) {
        mProgressBar.setVisibility(GONE);
        mIcon.setVisibility(iconResId != 0 ? VISIBLE : GONE);
        if (iconResId != 0) {
            mIcon.setImageResource(iconResId);
        }
        mText.setText(text);
        mText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        boolean hasAction = !TextUtils.isEmpty(action) && actionListener != null;
        mAction.setText(action);
        mAction.setOnClickListener(hasAction ? actionListener : null);
        mAction.setVisibility(hasAction ? VISIBLE : GONE);
    }

    public interface OnEmptyClickListener {
        void onEmptyClick(View v);
    }
}

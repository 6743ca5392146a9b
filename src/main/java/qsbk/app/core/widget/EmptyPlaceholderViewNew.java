package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.core.R;
import qsbk.app.core.ext.CommonExt;
import qsbk.app.core.utils.AppUtils;

/**
 * The placeholder of {@link RefreshRecyclerView}: the empty content set by
 * {@link #setEmptyContent}, an error with a retry button, and the not-signed-in and no-network
 * states.
 */
public class EmptyPlaceholderViewNew extends EmptyPlaceholderView {

    private static final int REQUEST_CODE_LOGIN = 1001;

    private int mEmptyIconResId;
    private CharSequence mEmptyText;
    private CharSequence mEmptyAction;
    private View.OnClickListener mEmptyActionListener;

    public EmptyPlaceholderViewNew(Context context) {
        super(context);
    }

    public EmptyPlaceholderViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets what {@link #show()} shows. The action button (text actionResId) shows only when
     * showAction is true and a listener is given.
     *
     * @param textColor the text colour, or 0 for the default
     */
    public void setEmptyContent(boolean showAction, int iconResId, String text, int textColor, int actionResId, View.OnClickListener listener) {
        mEmptyIconResId = iconResId;
        mEmptyText = text;
        mEmptyAction = showAction && actionResId != 0 ? getContext().getString(actionResId) : null;
        mEmptyActionListener = listener;
        if (textColor != 0) {
            mText.setTextColor(textColor);
        }
    }

    @Override
    public void show() {
        setContent(mEmptyIconResId, mEmptyText, mEmptyAction, mEmptyActionListener);
        super.show();
    }

    /**
     * Shows the failure (its message, or a generic one with the code) and a retry button.
     */
    public void showError(Activity activity, int code, String message, View.OnClickListener retry) {
        String text = !TextUtils.isEmpty(message) ? message : activity.getString(R.string.load_failed_with_code, code);
        setContent(R.drawable.empty_about_content, text, activity.getString(R.string.click_to_refresh), retry);
        super.show();
    }

    /**
     * Shows the text and a sign-in button when nobody is signed in; returns whether it did.
     */
    public boolean showIfUserNotLogin(String text, final Activity activity) {
        if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            return false;
        }
        setContent(R.drawable.empty_about_content, text, activity.getString(R.string.login_now),
                v -> AppUtils.getInstance().getUserInfoProvider().toLogin(activity, REQUEST_CODE_LOGIN));
        super.show();
        return true;
    }

    /**
     * Shows the no-network state with a retry button when the device is offline; returns whether
     * it did.
     */
    public boolean showIfNetworkNotWell(Activity activity, final OnEmptyClickListener listener) {
        if (CommonExt.isNetworkConnected(activity)) {
            return false;
        }
        setContent(R.drawable.empty_about_content, activity.getString(R.string.net_not_well), activity.getString(R.string.click_to_refresh),
                listener == null ? null : listener::onEmptyClick);
        super.show();
        return true;
    }
}

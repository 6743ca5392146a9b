package qsbk.app.live.ui.ovo;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;

import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;

/**
 * Decides, for a route into a one-to-one call screen, whether the call starts: a call to an anchor
 * who charges first shows the price and goes on only when the user agrees. Free calls, routes with
 * no anchor and routes that ask to skip the price dialog go on at once.
 */
public class OvoStartDialogManager {

    private final BaseActivity mActivity;
    private final OneVsOne mOneVsOne;
    private final Postcard mPostcard;
    private final InterceptorCallback mCallback;

    private OvoStartDialogManager(BaseActivity activity, OneVsOne ovo, Postcard postcard, InterceptorCallback callback) {
        mActivity = activity;
        mOneVsOne = ovo;
        mPostcard = postcard;
        mCallback = callback;
    }

    public static OvoStartDialogManager of(BaseActivity activity, OneVsOne ovo, Postcard postcard, InterceptorCallback callback) {
        return new OvoStartDialogManager(activity, ovo, postcard, callback);
    }

    public void verify() {
        if (mOneVsOne == null || mOneVsOne.author == null || mOneVsOne.isIgnorePriceDialog
                || mOneVsOne.price <= 0 || mOneVsOne.isFreeCompat()) {
            mCallback.onContinue(mPostcard);
            return;
        }
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                mCallback.onContinue(mPostcard);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                mCallback.onInterrupt(new Exception("取消约会"));
            }
        };
        builder.message(AppUtils.getString(R.string.live_one_vs_one_price_dialog, mOneVsOne.price))
                .positiveAction(AppUtils.getString(R.string.live_one_vs_one_price_dialog_start))
                .negativeAction(AppUtils.getString(R.string.setting_cancel))
                .setCancelable(false);
        // ARouter runs interceptors on its own thread; the dialog belongs on the main thread.
        mActivity.runOnUiThread(() -> AppUtils.showDialogFragment(mActivity, builder, "ovo_start_price"));
    }
}

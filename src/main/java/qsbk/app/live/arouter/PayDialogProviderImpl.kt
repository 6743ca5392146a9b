/*
 * Shows a full-screen confirm dialog that offers to go to payment, and exposes it to other modules
 * as the PayDialogProvider route. The positive button hands from and reqCode to the user-info
 * provider's toPay, then records a click stat with true. The negative button only records the stat
 * with false and the same from. The dialog is added under the tag "pay_dialog".
 */
package qsbk.app.live.arouter

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import qsbk.app.core.provider.UserInfoProviderHelper
import qsbk.app.core.utils.AppUtils
import qsbk.app.core.utils.LogUtils
import qsbk.app.core.widget.dialog.DialogFragment
import qsbk.app.core.widget.dialog.SimpleDialog
import qsbk.app.live.presenter.PayPresenter
import qsbk.app.pay.R
import qsbk.app.pay.arouter.PayDialogProvider

@Route(path = "/live/service/paydialog")
class PayDialogProviderImpl : PayDialogProvider {
    /**
     * Only writes a log line; nothing needs setting up before show.
     */
    override fun init(context: Context?) {
        LogUtils.d("OvoInviteServiceProvider", "init() called")
    }

    override fun show(activity: FragmentActivity, from: String, reqCode: Int, message: String, positive: String) {
        @Suppress("DEPRECATION")
        AppUtils.showDialogFragment(activity, object : SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
            // super runs first so the builder's default button handling still happens before the
            // pay jump and the stat.
            override fun onPositiveActionClicked(fragment: DialogFragment) {
                super.onPositiveActionClicked(fragment)
                UserInfoProviderHelper.get().toPay(activity, from, reqCode)
                PayPresenter.statPayDialogBtnClick(true, from)
            }

            override fun onNegativeActionClicked(fragment: DialogFragment) {
                super.onNegativeActionClicked(fragment)
                PayPresenter.statPayDialogBtnClick(false, from)
            }
        }.message(message).positiveAction(positive).negativeAction(activity.getString(R.string.setting_cancel)), "pay_dialog")
    }
}

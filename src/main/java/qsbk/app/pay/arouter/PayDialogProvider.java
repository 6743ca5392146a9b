package qsbk.app.pay.arouter;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The "balance not sufficient" dialog, found through ARouter
 * ({@code ARouterConstants.Path.Live.SERVICE_PAY_DIALOG}); its positive button leads to recharge
 * with the given request code.
 */
public interface PayDialogProvider extends IProvider {

    void show(FragmentActivity activity, String from, int reqCode, String message, String positive);
}

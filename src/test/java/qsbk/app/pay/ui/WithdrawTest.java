/*
 * Tests two withdraw screens of the pay module. bindingTheWithdrawAccount fills the account form
 * one field at a time and checks the toast for each missing field. It then confirms through a
 * dialog and expects a /user/bind/account request, a finishing activity with RESULT_OK, and the
 * account saved in preferences under a key that holds the user id. withdrawAndExchangeRecordsPage
 * opens the record screen by route and reads each tab's list through records, which finds the
 * fragment for a pager position.
 */
package qsbk.app.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.core.net.LoopbackServerKt.idleUntilAnswered;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.pay.R;
import qsbk.app.pay.model.WithdrawRecord;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Test
    public void bindingTheWithdrawAccount() {
        BackendServer.start();
        LiveTestSupport.signIn("Yoyo");
        Activity home = LiveTestSupport.launchHome("livelist");
        BindingActivity.launch(home, 7);
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, LiveTestSupport.nextStarted(home)).setup().get();
        EditText account = binding.findViewById(R.id.et_withdraw_account);
        EditText name = binding.findViewById(R.id.et_withdraw_name);
        View confirm = binding.findViewById(R.id.confirm_tv);

        // With an empty form the account is checked before the name, so the first toast asks for
        // the account and the second for the name.
        confirm.performClick();
        assertEquals("请填写支付宝账号", ShadowToast.getTextOfLatestToast());
        account.setText("yoyo@pay.example");
        confirm.performClick();
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        name.setText("Yoyo");
        confirm.performClick();
        binding.getSupportFragmentManager().executePendingTransactions();
        // The confirm dialog is the only fragment in the manager at this point, so index 0 is that
        // dialog.
        DialogFragment ask = (DialogFragment) binding.getSupportFragmentManager().getFragments().get(0);
        // idleUntilAnswered returns the URLs requested while the positive button's click runs, and
        // the first one must be the bind request.
        List<String> sent = idleUntilAnswered(() -> ask.getDialog().findViewById(R.id.positive).performClick());
        assertTrue(sent.get(0).endsWith("/user/bind/account"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(binding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        String uid = String.valueOf(UserInfoProviderHelper.getUserId());
        // The saved key is alipay_account_ followed by the current user id, so each user keeps
        // their own account.
        assertEquals("yoyo@pay.example", PreferenceUtils.instance().getString("alipay_account_" + uid));
    }

    @SuppressWarnings("unchecked")
    private static RefreshRecyclerView<WithdrawRecord> records(WithdrawRecordActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WithdrawRecordFragment && f.getArguments().getInt("position") == position && f.getView() != null) {
                return f.getView().findViewById(R.id.refresher);
            }
        }
        return null;
    }

    @Test
    public void withdrawAndExchangeRecordsPage() {
        BackendServer.start();
        LiveTestSupport.signIn("Lele"); // 12 withdrawals, 3 exchanges
        Activity home = LiveTestSupport.launchHome("livelist");
        ARouter.getInstance().build("/pay/withdraw/record").navigation(home);
        WithdrawRecordActivity activity = Robolectric.buildActivity(WithdrawRecordActivity.class, LiveTestSupport.nextStarted(home)).setup().get();
        // The title view is looked up by the literal id 1.
        assertEquals("兑换记录", ((TextView) activity.findViewById(1)).getText().toString());

        // The first page holds 10 of Lele's 12 withdrawals, newest first.
        idleUntil(() -> records(activity, 0) != null && records(activity, 0).dataSize() == 10 && !records(activity, 0).isRefreshing());
        RefreshRecyclerView<WithdrawRecord> withdrawals = records(activity, 0);
        assertEquals("120元", withdrawals.getData().get(0).amount); // newest first
        // The list needs a size from this measure and layout at 1080x1920 before
        // LiveTestSupport.pull can drag it by -400 to load the rest.
        withdrawals.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        withdrawals.layout(0, 0, 1080, 1920);
        LiveTestSupport.pull(withdrawals, -400);
        // The pull brings the remaining two records, 12 in all, with the oldest, 10元, last.
        idleUntil(() -> withdrawals.dataSize() == 12 && !withdrawals.isRefreshing());
        assertEquals("10元", withdrawals.getData().get(11).amount);

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        // The exchange tab's fragment is created only after the pager moves, so records is polled
        // until that tab's list holds all 3 exchanges.
        idleUntil(() -> records(activity, 1) != null && records(activity, 1).dataSize() == 3 && !records(activity, 1).isRefreshing());
        assertEquals("钻石兑换", records(activity, 1).getData().get(0).title);
    }
}

/*
 * Collects an account and a name, confirms through a dialog, then posts both to the server. On a
 * zero err code it saves them in preferences under the current user's id, returns RESULT_OK and
 * closes. Callers start it with launch, so the result comes back through startActivityForResult.
 * Control runs from click validation to showWarnDialog to bind, and the two EditText fields are
 * the only state they share.
 */
package qsbk.app.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.pay.R;

public class BindingActivity extends BaseActivity {

    protected EditText et_withdraw_account;
    protected EditText et_withdraw_name;
    protected TextView confirm_tv;

    /**
     * Needs an Activity rather than any Context because the result is delivered to that activity's
     * onActivityResult with requestCode.
     */
    public static void launch(Activity context, int requestCode) {
        Intent intent = new Intent(context, BindingActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_binding_account_activity;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.pay_acount_bind_now));
        setUp();
        et_withdraw_account = findViewById(R.id.et_withdraw_account);
        et_withdraw_name = findViewById(R.id.et_withdraw_name);
        confirm_tv = findViewById(R.id.confirm_tv);

        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                // Account is checked before name, so with both empty only the account prompt
                // shows; text of only spaces passes, since isEmpty does not trim.
                if (TextUtils.isEmpty(et_withdraw_account.getText().toString())) {
                    ToastUtil.Long(getString(R.string.pay_withdraw_fill_in_account));
                } else if (TextUtils.isEmpty(et_withdraw_name.getText().toString())) {
                    ToastUtil.Long(getString(R.string.pay_withdraw_fill_in_name));
                } else {
                    showWarnDialog();
                }
            }
        });
    }

    protected void showWarnDialog() {
        // Only the positive button leads to bind; the negative override just calls super, so
        // dismissing sends nothing.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                bind();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message(getString(R.string.auth_bind_alipay))
                .positiveAction(getString(R.string.pay_withdraw_confirm))
                .negativeAction(getString(R.string.pay_withdraw_giveup));
        AppUtils.showDialogFragment(BindingActivity.this, builder);
    }

    protected void bind() {
        Callback bindCallback = new Callback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("account", et_withdraw_account.getText().toString());
                params.put("name", et_withdraw_name.getText().toString());
                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // Only err equal to 0 counts as success, and optInt also returns 0 when err is
                // absent, so a reply without err is treated as success; any nonzero err leaves the
                // screen open with no message.
                if (result.optInt("err") == 0) {
                    ToastUtil.Short(R.string.auth_bind_success);
                    // The fields are read again here, so what gets stored is their text at
                    // response time.
                    String account = et_withdraw_account.getText().toString();
                    String name = et_withdraw_name.getText().toString();
                    // Keys append the user id, e.g. user 42 gives "alipay_account_42", so each
                    // signed-in user keeps separate stored values.
                    PreferenceUtils.instance().putString("alipay_account_" + UserInfoProviderHelper.getUserId(), account);
                    PreferenceUtils.instance().putString("alipay_name_" + UserInfoProviderHelper.getUserId(), name);
                    // setResult comes before finish so the caller of launch receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            // This overload is empty; all handling happens in the JSONObject overload above.
            @Override
            public void onSuccess(BaseResponse response) {

            }
        };
        NetRequest.getInstance().post("https://live.app.example/user/bind/account", bindCallback);
    }
}

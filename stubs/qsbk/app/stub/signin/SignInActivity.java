package qsbk.app.stub.signin;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.AppUserInfoProvider;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlSwitcher;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;

/**
 * Stand-in for the host app's login screen (route /user/login, opened by UserInfoProvider.toLogin):
 * the user types the name of an account of the backend stand-in and signs in with it
 * (POST /v1/user/signin). The answer's user and token become the app's signed-in user and join the
 * saved sign-ins; the screen then closes with RESULT_OK, or stays open after a failure.
 */
@Route(path = "/user/login")
public class SignInActivity extends Activity {

    private static final String PATH_SIGN_IN = "/v1/user/signin";

    private EditText mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mName = new EditText(this);
        mName.setHint("name");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn(mName.getText().toString().trim()));
        layout.addView(mName, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(signIn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
    }

    private void signIn(final String name) {
        NetRequest.getInstance().post(UrlSwitcher.getApiDomain() + PATH_SIGN_IN, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                JSONObject answer = response.parent;
                User user = AppUtils.fromJson(answer.optJSONObject("user").toString(), User.class);
                ((AppUserInfoProvider) UserInfoProviderHelper.get()).onSignedIn(user, answer.optString("token"), answer.optLong("coin"));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtil.Short(msg);
            }
        });
    }
}

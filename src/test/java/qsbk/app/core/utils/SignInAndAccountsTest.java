package qsbk.app.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.core.net.LoopbackServerKt.idleUntil;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.Launcher;
import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.User;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.stub.signin.SignInActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInAndAccountsTest {

    @Test
    public void signInStoresTheUserAndSavedLoginsAreUpdatedAndDeleted() {
        Activity home = Launcher.launch().get();
        UserInfoProviderHelper.get().toLogin(home, 1000);
        idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Lanlan");
        form.getChildAt(1).performClick();
        idleUntil(signIn::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        User me = UserInfoProviderHelper.getUser();
        assertTrue(UserInfoProviderHelper.get().isLogin());
        assertEquals(503, UserInfoProviderHelper.getUserId());
        LoginData saved = AccountManager.getInstance().getLoginDataList().feeds.get(0);
        assertEquals(me, saved.user);
        assertEquals(UserInfoProviderHelper.getToken(), saved.token);

        me.name = "Lanlan2";
        UserInfoProviderHelper.get().setUser(me);
        assertEquals("Lanlan2", AccountManager.getInstance().getLoginDataList().feeds.get(0).user.name);
        AccountManager.getInstance().deleteLoginData(saved);
        assertFalse(AccountManager.getInstance().getLoginDataList().feeds.contains(saved));
    }
}

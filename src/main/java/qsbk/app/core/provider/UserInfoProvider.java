package qsbk.app.core.provider;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.stat.StatService;

/**
 * What the host app gives the core and live code: the signed-in user and account values, the stat
 * service, and navigation to the host's screens. {@link qsbk.app.core.utils.AppUtils} hands it out.
 */
public interface UserInfoProvider {

    boolean isLogin();

    User getUser();

    void setUser(User user);

    String getToken();

    long getBalance();

    long getPackageCoin();

    /** A negative value leaves that amount unchanged. */
    void setBalance(long balance, long packageCoin);

    int getLevel();

    void setLevel(int level);

    StatService getStatService();

    /** Sends the host's request of that name (e.g. "liveDetail") with the callback's params. */
    void networkRequest(String name, Callback callback);

    void toLogin(Activity activity, int requestCode);

    void toMain(Activity activity);

    void toMain(Activity activity, String url);

    void toPay(Activity activity, int requestCode);

    void toPay(FragmentActivity activity, String from, int requestCode);

    void toWithdraw(Activity activity);

    void toAuth(Context context);

    void toEdit(Context context);

    void toMobileBind(Activity activity);

    void toMobileBind(Activity activity, int requestCode);

    void toUserPage(Activity activity, User user);

    void toShare(Activity activity, CommonVideo video, int resultCode);

    void toLive(Activity activity, String userId, long source);

    void toLive(Activity activity, String userId, long source, String type);

    void toLive(Activity activity, CommonVideo video);

    void toLive(Activity activity, CommonVideo video, String tabIndex, int position, int requestCode, String extraJson);
}

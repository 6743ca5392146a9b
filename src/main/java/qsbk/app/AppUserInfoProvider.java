/*
 * Keeps the signed-in state in the app preferences and turns the provider's navigation calls into
 * ARouter postcards. The user is read from its stored JSON once and cached in mUser. setUser
 * writes both the cache and the preferences, so the two match as long as every change goes through
 * it. isLogin needs both a user and a token, and onSignedIn is the one method here that stores
 * both. Every live-room overload ends in liveRoute, which picks the audio or live path and adds
 * the user id and source.
 */
package qsbk.app;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlSwitcher;
import qsbk.app.core.provider.UserInfoProvider;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.stat.StatService;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.stat.RemixStatService;

/**
 * The app's {@link UserInfoProvider}: the signed-in user and account values kept in the
 * preferences (the saved sign-ins in {@link AccountManager}), the app's stat service, its named
 * requests, and navigation to the app's routes.
 */
public class AppUserInfoProvider implements UserInfoProvider {

    /**
     * The user is stored as JSON, the token as a string, the balance and package coins as longs,
     * and the level as an int.
     */
    private static final String KEY_LOGIN_USER = "login_user";
    private static final String KEY_LOGIN_TOKEN = "login_token";
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_PACKAGE_COIN = "package_coin";
    private static final String KEY_LEVEL = "user_level";

    /** Path of the "liveDetail" request on the live domain. */
    private static final String PATH_LIVE_DETAIL = "/v1/live/stream/detail";

    /**
     * A lazy cache of the stored user. While nothing is stored it stays null, so getUser reads the
     * preferences again on each call.
     */
    private User mUser;

    @Override
    public boolean isLogin() {
        // A stored user whose token was never written, or whose token is empty, counts as signed
        // out.
        return getUser() != null && !TextUtils.isEmpty(getToken());
    }

    @Override
    public User getUser() {
        if (mUser == null) {
            String json = PreferenceUtils.instance().getString(KEY_LOGIN_USER, null);
            // With no "login_user" key the JSON is null, mUser stays null and null is returned.
            mUser = TextUtils.isEmpty(json) ? null : AppUtils.fromJson(json, User.class);
        }
        return mUser;
    }

    @Override
    public void setUser(User user) {
        mUser = user;
        // The token key is left in place. isLogin still turns false, because getUser now finds no
        // stored user.
        if (user == null) {
            PreferenceUtils.instance().removeKey(KEY_LOGIN_USER);
        } else {
            PreferenceUtils.instance().putString(KEY_LOGIN_USER, AppUtils.toJson(user));
            // Only a non-null user is passed on to AccountManager; clearing the user does not
            // touch the saved sign-ins.
            AccountManager.getInstance().updateLoginData(user);
        }
    }

    /**
     * A sign-in finished (the login screen calls this): the user and token become the current
     * ones, join the saved sign-ins, and the stats learn the user.
     */
    public void onSignedIn(User user, String token, long balance) {
        // The token is stored first, so isLogin already reports true by the time setUser runs.
        PreferenceUtils.instance().putString(KEY_LOGIN_TOKEN, token);
        setUser(user);
        // The -1 leaves the stored package coin untouched, because setBalance skips negative
        // values.
        setBalance(balance, -1);
        AccountManager.getInstance().addNewLoginDataIfNotExists(new LoginData(user, token));
        AccountManager.getInstance().updateToken(user, token);
        getStatService().setUser(user);
        // The stats get the user's id string and the device id, the same pair the app sets at
        // start.
        QbStatService.setParamConfig(AppUtils.getInstance().getAppContext(), user.getOriginIdStr(), DeviceUtils.getDeviceId());
    }

    @Override
    public String getToken() {
        // Returns null when no token was ever stored, which makes isLogin false.
        return PreferenceUtils.instance().getString(KEY_LOGIN_TOKEN, null);
    }

    @Override
    public long getBalance() {
        // Returns 0 when no balance was ever stored.
        return PreferenceUtils.instance().getLong(KEY_BALANCE, 0);
    }

    @Override
    public long getPackageCoin() {
        return PreferenceUtils.instance().getLong(KEY_PACKAGE_COIN, 0);
    }

    @Override
    public void setBalance(long balance, long packageCoin) {
        // A negative argument means "unchanged". For example, setBalance(500, -1) writes only the
        // balance and keeps the stored package coin.
        if (balance >= 0) {
            PreferenceUtils.instance().putLong(KEY_BALANCE, balance);
        }
        if (packageCoin >= 0) {
            PreferenceUtils.instance().putLong(KEY_PACKAGE_COIN, packageCoin);
        }
    }

    @Override
    public int getLevel() {
        return PreferenceUtils.instance().getInt(KEY_LEVEL, 0);
    }

    @Override
    public void setLevel(int level) {
        PreferenceUtils.instance().putInt(KEY_LEVEL, level);
    }

    @Override
    public StatService getStatService() {
        return RemixStatService.getInstance();
    }

    @Override
    public void networkRequest(String name, Callback callback) {
        // "liveDetail" is the only known name. Its GET goes to the live domain followed by
        // PATH_LIVE_DETAIL.
        if ("liveDetail".equals(name)) {
            NetRequest.getInstance().get(UrlSwitcher.getLiveDomain() + PATH_LIVE_DETAIL, callback);
        } else {
            // Any other name fails at once with code -1. onFinished is still called, so callers
            // get the same final call as after a request that was sent.
            callback.onFailed(-1, "unknown request " + name);
            callback.onFinished();
        }
    }

    @Override
    public void toLogin(Activity activity, int requestCode) {
        ARouter.getInstance().build(ARouterConstants.Path.User.LOGIN).navigation(activity, requestCode);
    }

    @Override
    public void toMain(Activity activity) {
        ARouter.getInstance().build(ARouterConstants.Path.Home.TAB).navigation(activity);
    }

    /** url names the home tab to show (e.g. "live"), or is a route of its own. */
    @Override
    public void toMain(Activity activity, String url) {
        // A url containing a slash is opened as a route URI of its own. Anything else, null and
        // empty included, is passed unchanged as the home tab extra.
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            ARouter.getInstance().build(android.net.Uri.parse(url)).navigation(activity);
        } else {
            ARouter.getInstance().build(ARouterConstants.Path.Home.TAB)
                    .withString(ARouterConstants.Param.Home.TAB, url).navigation(activity);
        }
    }

    @Override
    public void toPay(Activity activity, int requestCode) {
        ARouter.getInstance().build(ARouterConstants.Path.Pay.RECHARGE).navigation(activity, requestCode);
    }

    @Override
    public void toPay(FragmentActivity activity, String from, int requestCode) {
        ARouter.getInstance().build(ARouterConstants.Path.Pay.RECHARGE)
                .withString(ARouterConstants.Param.Common.FROM, from).navigation(activity, requestCode);
    }

    @Override
    public void toWithdraw(Activity activity) {
        ARouter.getInstance().build(ARouterConstants.Path.Pay.WITHDRAW).navigation(activity);
    }

    @Override
    public void toAuth(Context context) {
        ARouter.getInstance().build(ARouterConstants.Path.Home.VERIFY).navigation(context);
    }

    @Override
    public void toEdit(Context context) {
        ARouter.getInstance().build(ARouterConstants.Path.User.EDIT).navigation(context);
    }

    @Override
    public void toMobileBind(Activity activity) {
        ARouter.getInstance().build(ARouterConstants.Path.User.MOBILE_BIND).navigation(activity);
    }

    @Override
    public void toMobileBind(Activity activity, int requestCode) {
        ARouter.getInstance().build(ARouterConstants.Path.User.MOBILE_BIND).navigation(activity, requestCode);
    }

    @Override
    public void toUserPage(Activity activity, User user) {
        // A null user opens nothing.
        if (user == null) {
            return;
        }
        // The whole user object goes along as a Serializable, besides its id string and source.
        ARouter.getInstance().build(ARouterConstants.Path.User.DETAIL)
                .withString(ARouterConstants.Param.User.ID, user.getOriginIdStr())
                .withLong(ARouterConstants.Param.User.SOURCE, user.getOrigin())
                .withSerializable(ARouterConstants.Param.User.USER, user)
                .navigation(activity);
    }

    @Override
    public void toShare(Activity activity, CommonVideo video, int resultCode) {
        // resultCode is used as ARouter's request code, so the share screen's result comes back to
        // the activity.
        ARouter.getInstance().build(ARouterConstants.Path.Live.SHARE)
                .withSerializable(ARouterConstants.Param.Common.DATA, video)
                .navigation(activity, resultCode);
    }

    @Override
    public void toLive(Activity activity, String userId, long source) {
        // A null type opens the live room.
        toLive(activity, userId, source, null);
    }

    /** type "audio" opens the audio room, any other the live room. */
    @Override
    public void toLive(Activity activity, String userId, long source, String type) {
        liveRoute(type, userId, source).navigation(activity);
    }

    @Override
    public void toLive(Activity activity, CommonVideo video) {
        toLive(activity, video, null, 0, 0, null);
    }

    @Override
    public void toLive(Activity activity, CommonVideo video, String tabIndex, int position, int requestCode, String extraJson) {
        // Without a video or its author there is no user id for the route, so nothing opens.
        if (video == null || video.author == null) {
            return;
        }
        // The video's audio-room flag is turned into "audio", the same value the String overload
        // takes, so both overloads choose the path the same way.
        liveRoute(video.isAudioRoom() ? "audio" : null, video.author.getOriginIdStr(), video.author.getOrigin())
                .withSerializable(ARouterConstants.Param.Common.DATA, video)
                .withString(ARouterConstants.Param.Stat.SOURCE, tabIndex)
                .withInt(ARouterConstants.Param.Stat.TAP_INDEX, position)
                .withString(ARouterConstants.Param.Common.EXTRA_JSON_DATA, extraJson)
                .navigation(activity, requestCode);
    }

    private static Postcard liveRoute(String type, String userId, long source) {
        // Case is ignored, so "Audio" also opens the audio room, while null or any other value
        // opens the live room. The returned postcard is not navigated yet; callers add extras and
        // then call navigation.
        String path = "audio".equalsIgnoreCase(type) ? ARouterConstants.Path.Audio.DETAIL : ARouterConstants.Path.Live.DETAIL;
        return ARouter.getInstance().build(path)
                .withString(ARouterConstants.Param.User.ID, userId)
                .withLong(ARouterConstants.Param.User.SOURCE, source);
    }
}

/*
 * Stores the saved login list as one JSON string of a LoginResponse in a file-backed ACache under
 * the key "logindata", through a lazily created singleton. On first construction, data from older
 * storage is moved into this cache: a cache-directory file is copied when the new file is missing,
 * and a value in preferences is copied and then removed. Each change method reads the whole list,
 * edits it in memory and writes the whole JSON back. Entries are matched by equals for add and
 * delete, and by the user's origin id and origin for user and token updates.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.LoginResponse;
import qsbk.app.core.model.User;

public class AccountManager {
    public static final String KEY = "logindata";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static AccountManager INSTANCE;
    private final ACache mCache;

    public static AccountManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AccountManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new AccountManager(AppUtils.getInstance().getAppContext());
            }
        }
        return INSTANCE;
    }

    private AccountManager(Context context) {
        // The cache lives in the files directory; the block below copies data from the cache
        // directory location when the new file does not exist yet.
        mCache = ACache.get(context.getFilesDir());
        File f = mCache.getAsFile(KEY);
        if (f != null && !f.exists()) {
            File cache = new File(context.getCacheDir(), "ACache/" + KEY.hashCode());
            if (cache.exists()) {
                FileUtils.copyfile(cache, f, true);
            }
        }
        // Preference data overrides whatever was copied above, and the key is removed so this
        // migration runs once.
        if (PreferenceUtils.instance().contains(KEY)) {
            updateAccountData(PreferenceUtils.instance().getString(KEY, null));
            PreferenceUtils.instance().removeKey(KEY);
        }
    }

    public String getAccountData() {
        return mCache.getAsString(KEY);
    }

    /**
     * Objects are serialized to JSON and stored through the String overload.
     */
    public void updateAccountData(Object object) {
        updateAccountData(AppUtils.toJson(object));
    }

    public void updateAccountData(String data) {
        mCache.put(KEY, data);
    }

    /**
     * Returns the parsed cache content, which can be null, so callers check for null before use.
     */
    public LoginResponse getLoginDataList() {
        return AppUtils.fromJson(getAccountData(), LoginResponse.class);
    }

    public void addNewLoginDataIfNotExists(LoginData loginData) {
        LoginResponse loginResponse = getLoginDataList();
        if (loginResponse == null) {
            loginResponse = new LoginResponse();
        }
        List<LoginData> dataList = loginResponse.feeds;
        if (dataList == null) {
            dataList = new ArrayList<>();
            loginResponse.feeds = dataList;
        }
        if (!dataList.contains(loginData)) {
            // Entries without both a nickname and an avatar URL are not added, but the list is
            // still written back below.
            if (!TextUtils.isEmpty(loginData.user.name) && !TextUtils.isEmpty(loginData.user.headUrl)) { //昵称和头像都不为空才缓存数据
                dataList.add(0, loginData);
            }
        }
        updateAccountData(loginResponse);
    }

    public void updateLoginData(User targetUser) {
        if (targetUser == null) {
            LogUtils.e(KEY, "updateLoginData ignored by null user");
            return;
        }
        LoginResponse loginResponse = getLoginDataList();
        if (loginResponse != null) {
            List<LoginData> logins = loginResponse.feeds;
            if (logins != null && logins.size() > 0) {
                for (int i = 0; i < logins.size(); i++) {
                    LoginData item = logins.get(i);
                    if (item != null && item.user != null) {
                        //使用用户ID和来源来判断一个用户
                        if (item.user.getOriginId() == targetUser.getOriginId() && item.user.getOrigin() == targetUser.getOrigin()) {
                            // Only the first matching entry is replaced; later duplicates stay
                            // unchanged.
                            item.user = targetUser;
                            break;
                        }
                    }
                }
                // The list is written back even when no entry matched.
                updateAccountData(loginResponse);
            }
        }
    }

    public void deleteLoginData(LoginData loginData) {
        LoginResponse loginResponse = getLoginDataList();
        // A null user on the argument returns early, before the log line below would dereference
        // it.
        if (loginResponse == null || loginData.user == null) return;
        List<LoginData> dataList = loginResponse.feeds;
        if (dataList == null || dataList.size() <= 0) return;
        // Removal relies on LoginData equality, and the list is saved whether or not anything was
        // removed.
        boolean remove = dataList.remove(loginData);
        LogUtils.i(KEY, "deleteLoginData user " + loginData.user.getOriginIdStr() + " result " + remove);
        updateAccountData(loginResponse);
    }

    public void updateToken(User user, String token) {
        if (user == null) {
            LogUtils.e(KEY, "updateToken ignored by null user");
            return;
        }
        LoginResponse loginResponse = getLoginDataList();
        if (loginResponse != null) {
            List<LoginData> logins = loginResponse.feeds;
            if (logins != null && logins.size() > 0) {
                boolean success = false;
                for (int i = 0; i < logins.size(); i++) {
                    LoginData item = logins.get(i);
                    if (item != null && item.user != null) {
                        //根据属性判断与传入用户是否为同一个用户
                        if (item.user.getOriginId() == user.getOriginId() && item.user.getOrigin() == user.getOrigin()) {
                            LogUtils.d(KEY, "updateToken user " + user.getOriginIdStr() + " token updated");
                            item.token = token;
                            success = true;
                            break;
                        }
                    }
                }
                // Unlike updateLoginData, the cache is rewritten only when a matching user was
                // found.
                if (success) {
                    updateAccountData(loginResponse);
                } else {
                    LogUtils.e(KEY, "updateToken user " + user.getOriginIdStr() + " not found in account data");
                }
            }
        }
    }
}

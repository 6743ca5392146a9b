/*
 * Holds the current account's login flag, coin balance, package coins, user signature and remix
 * uid in one lazily created shared instance. Every value except the login flag is mirrored into
 * PreferenceUtils, so the constructor can reload it after a restart. Setters update memory first,
 * then preferences, and clearAccount resets everything.
 */
package qsbk.app.live;

import android.text.TextUtils;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * 数据中心
 *
 * 缓存账户相关数据，例如：登录状态、余额、UserSig、remix uid
 */
public class DataHelper {
    private static DataHelper mInstance;
    private final String TAG = "DataHelper";

    public boolean isUserLogin() {
        return login;
    }

    public void setUserLogin(boolean login) {
        this.login = login;
    }

    private boolean login = false;
    private long balance;
    private long package_coin;
    private String userSig;
    private long remixUid;

    /**
     * The first call builds the instance, and that is the moment the persisted values are read.
     */
    public static DataHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DataHelper();
        }
        return mInstance;
    }

    private DataHelper() {
        // Returns -1 when nothing is stored; the getters report that as 0.
        balance = PreferenceUtils.instance().getLong("balance", -1);
        package_coin = PreferenceUtils.instance().getLong("package_coin", -1);
        userSig = PreferenceUtils.instance().getString("user_sig");
        remixUid = PreferenceUtils.instance().getLong("remix_uid", 0);
    }

    public long getBalance() {
        // Any non-positive value, such as the stored default of -1, is returned as 0.
        if (balance > 0) {
            return balance;
        } else {
            return 0;
        }
    }

    public long getPackageCoin() {
        if (package_coin > 0) {
            return package_coin;
        } else {
            return 0;
        }
    }

    public void setBalance(long balance, long package_coin) {
        this.balance = balance;
        this.package_coin = package_coin;
        PreferenceUtils.instance().putLong("balance", balance);
        PreferenceUtils.instance().putLong("package_coin", package_coin);
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        // A null or empty signature is ignored and the old one is kept; only clearUserSig removes
        // it.
        if (!TextUtils.isEmpty(userSig)) {
            this.userSig = userSig;
            PreferenceUtils.instance().putString("user_sig", userSig);
        }
    }

    private void clearUserSig() {
        this.userSig = null;
        PreferenceUtils.instance().removeKey("user_sig");
    }

    public long getRemixUid() {
        return remixUid;
    }

    public void setRemixUid(long uid) {
        LogUtils.d(TAG, "setRemixUid uid " + remixUid + " -> " + uid);
        // A uid of 0 or below is ignored after being logged; only clearRemixUid resets it to 0.
        if (uid > 0) {
            this.remixUid = uid;
            PreferenceUtils.instance().putLong("remix_uid", this.remixUid);
        }
    }

    private void clearRemixUid() {
        this.remixUid = 0;
        PreferenceUtils.instance().removeKey("remix_uid");
    }

    public void clearAccount() {
        LogUtils.d(TAG, "clear account data");
        // Stores zeros under the balance keys instead of removing them.
        setBalance(0, 0);
        clearRemixUid();
        clearUserSig();
        // The login flag is not persisted, so a new instance always starts logged out.
        login = false;
    }
}

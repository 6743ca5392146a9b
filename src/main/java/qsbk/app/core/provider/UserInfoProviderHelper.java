/*
 * Static shortcuts that fetch the UserInfoProvider from the AppUtils singleton on every call and
 * read fields of its current user, with a fixed fallback when nobody is signed in.
 */
package qsbk.app.core.provider;

import android.app.Activity;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;

/**
 * Shortcuts to the signed-in user of the app's {@link UserInfoProvider}. Without a signed-in user
 * the ids are 0.
 */
public class UserInfoProviderHelper {

    /**
     * Null until the Application has called AppUtils.init, so every helper here depends on that
     * call having run first.
     */
    public static UserInfoProvider get() {
        return AppUtils.getInstance().getUserInfoProvider();
    }

    public static User getUser() {
        return get().getUser();
    }

    public static long getUserId() {
        User user = getUser();
        return user == null ? 0 : user.getOriginId();
    }

    /**
     * Gives "0" without a signed-in user, never null.
     */
    public static String getUserIdStr() {
        return String.valueOf(getUserId());
    }

    public static long getUserOrigin() {
        User user = getUser();
        return user == null ? 0 : user.getOrigin();
    }

    public static String getUserOriginStr() {
        return String.valueOf(getUserOrigin());
    }

    public static String getUserPlatformIdStr() {
        User user = getUser();
        return String.valueOf(user == null ? 0 : user.getPlatformId());
    }

    public static String getRemixUid() {
        User user = getUser();
        return user == null ? "" : user.getRemixUid();
    }

    /**
     * Unlike getRemixUid, which falls back to an empty string, this returns null when there is no
     * user.
     */
    public static String getUserSig() {
        User user = getUser();
        return user == null ? null : user.trtcUserSig;
    }

    public static String getToken() {
        return get().getToken();
    }

    public static void toLive(Activity activity, CommonVideo video, String tabIndex, int position, int requestCode, String extraJson) {
        get().toLive(activity, video, tabIndex, position, requestCode, extraJson);
    }
}

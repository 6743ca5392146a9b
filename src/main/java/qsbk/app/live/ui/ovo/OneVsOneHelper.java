/*
 * Keeps the current user's one-vs-one video chat state in preferences (room id, price, privilege,
 * on-hold flag, camera flag, push trigger) and builds the network requests around it. The public
 * checkOvoAnchorStatus(OnFinished) fetches the logged-in user's anchor info and stores the
 * returned room id, price, privilege and on-hold values, which isAnchor, isOnlineAnchor and
 * isOfflineAnchor then read back. navToOvoCall opens the call screen: online anchors go straight
 * there with a fresh OneVsOne, while others first query the target user's anchor info and navigate
 * only if that response parses. A weak reference to the one-vs-one activity lets other screens
 * check whether a chat is open and block forwarding while it is.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.arouter.NotificationService;
import qsbk.app.core.map.Location;
import qsbk.app.core.map.NearbyEngine;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NotificationUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

public class OneVsOneHelper {
    private static final String TAG = "OvoHelper";

    /**
     * Weak so a finished activity can still be collected; each attachActivity call replaces the
     * previous reference, so only the latest activity is tracked.
     */
    private static WeakReference<OneVsOneActivity> mOvoActivityWeakRef;

    public static void attachActivity(OneVsOneActivity activity) {
        mOvoActivityWeakRef = new WeakReference<>(activity);
    }

    /**
     * True only when an activity was attached, has not been collected, and is not finishing.
     */
    public static boolean hasAttachedActivity() {
        if (mOvoActivityWeakRef == null) {
            return false;
        }
        OneVsOneActivity activity = mOvoActivityWeakRef.get();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true, after showing a toast, while a one-vs-one activity is live so the caller can
     * stop the forward.
     */
    public static boolean onInterceptForward() {
        boolean result = hasAttachedActivity();
        if (result) {
            ToastUtil.Short(R.string.live_one_vs_one_can_not_forward);
        }
        return result;
    }

    /**
     * Defaults to 0 when nothing is saved; isOnlineAnchor treats any positive id as online and
     * isOfflineAnchor treats exactly 0 as offline.
     */
    public static long getRoomId() {
        return PreferenceUtils.instance().getLong("1v1_config", 0);
    }

    public static void updateRoomId(long roomId) {
        PreferenceUtils.instance().putLong("1v1_config", roomId);
    }

    /**
     * Requires login plus a stored privilege above 0, as written by updatePrivilege from the
     * anchor-info response.
     */
    public static boolean isAnchor() {
        return UserInfoProviderHelper.get().isLogin() && hasPrivilege();
    }

    /**
     * Checks only login and a positive room id, not privilege.
     */
    public static boolean isOnlineAnchor() {
        return UserInfoProviderHelper.get().isLogin() && getRoomId() > 0;
    }

    /**
     * A negative stored room id makes this false and isOnlineAnchor false as well.
     */
    public static boolean isOfflineAnchor() {
        return isAnchor() && getRoomId() == 0;
    }

    public static void updateVideoChatPrice(int price) {
        PreferenceUtils.instance().putInt("1v1_price", price);
    }

    public static int getVideoChatPrice() {
        return PreferenceUtils.instance().getInt("1v1_price", 0);
    }

    public static void updatePrivilege(int privilege) {
        PreferenceUtils.instance().putInt("1v1_privilege", privilege);
    }

    /**
     * Reads the int flag that updateCallOnHold stores under the same key.
     */
    public static boolean isCallOnHold() {
        return PreferenceUtils.getBooleanOfInt("1v1_call_on_hold");
    }

    public static void updateCallOnHold(int onHold) {
        PreferenceUtils.instance().putInt("1v1_call_on_hold", onHold);
    }

    public static boolean hasPrivilege() {
        return PreferenceUtils.instance().getInt("1v1_privilege", 0) > 0;
    }

    /**
     * Both the camera permission and the stored flag are needed, so revoking the permission makes
     * this false whatever setCameraOpen last saved.
     */
    public static boolean isCameraOpen(Context context) {
        return PermissionUtils.checkPermission(context, Manifest.permission.CAMERA) && PreferenceUtils.instance().getBoolean("1v1_camera_open");
    }

    public static void setCameraOpen(boolean yes) {
        PreferenceUtils.instance().putBoolean("1v1_camera_open", yes);
    }

    public static void navToOvoCall(Context context, User user, String comeFrom) {
        navToOvoCall(context, user, comeFrom, false);
    }

    public static void navToOvoCall(Context context, User user, String comeFrom, boolean ignorePriceDialog) {
        if (isOnlineAnchor()) {
            OneVsOne data = new OneVsOne();
            data.isIgnorePriceDialog = ignorePriceDialog;
            navToOvoCall(context, user, comeFrom, data);
        } else {
            // If user is null no request is made, and if parsing returns null nothing happens, so
            // in either case there is no navigation.
            checkOvoAnchorStatus(user, object -> {
                OneVsOne data = AppUtils.fromJson(object.toString(), new TypeToken<OneVsOne>() {
                });
                if (data != null) {
                    data.isIgnorePriceDialog = ignorePriceDialog;
                    navToOvoCall(context, user, comeFrom, data);
                }
            });
        }
    }

    /**
     * When the caller's data lacks an author, the passed user is filled in, so the route carries
     * the counterpart even on the online-anchor path where data starts empty.
     */
    private static void navToOvoCall(Context context, User user, String comeFrom, OneVsOne data) {
        if (data == null) {
            data = new OneVsOne();
            data.author = user;
        } else if (data.author == null) {
            data.author = user;
        }

        ARouter.getInstance().build("/ovo/detail")
                .withSerializable("data", data)
                .withInt("type", 1)
                .withString("from", comeFrom)
                .withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(context);
    }

    public static void checkOvoAnchorStatus(User user, NetworkRequestBuilder.OnSuccess onSuccess) {
        checkOvoAnchorStatus(user, onSuccess, null);
    }

    /**
     * Refreshes the current user's own anchor state; onFinished is handed through to the request
     * unchanged.
     */
    public static void checkOvoAnchorStatus(NetworkRequestBuilder.OnFinished onFinished) {
        OneVsOneHelper.checkOvoAnchorStatus(UserInfoProviderHelper.getUser(), response -> {
            // Four fields are copied into preferences; a null parse leaves the previously stored
            // values in place.
            OneVsOne data = AppUtils.getGson().fromJson(response.toString(), OneVsOne.class);
            if (data != null) {
                updateRoomId(data.roomId);
                updateVideoChatPrice(data.price);
                updatePrivilege(data.privilege);
                updateCallOnHold(data.callOnHold);
            }
        }, onFinished);
    }

    private static void checkOvoAnchorStatus(User user, NetworkRequestBuilder.OnSuccess onSuccess, NetworkRequestBuilder.OnFinished onFinished) {
        // Returning here skips the request entirely, so neither onSuccess nor onFinished is ever
        // called for a null user.
        if (user == null) {
            LogUtils.e(TAG, "checkOvoAnchorStatus: user is null, return");
            return;
        }

        NetworkRequestBuilder.url("https://api.ovo-live.example/v1/onematch/anchor/info")
                .method(0)
                .param("user_id", user.getPlatformIdStr())
                .tag("ovo_anchor_status")
                .isSilent(true)
                .onSuccess(onSuccess)
                .onFinished(onFinished)
                .request();
    }

    public static NetworkRequestBuilder createReqBuilderOfCreateOvoLiveRoom() {
        // Uses the last saved location and the "video" chat type.
        return createReqBuilderOfCreateOvoLiveRoom(NearbyEngine.getLastSavedLocation(false), "video");
    }

    public static NetworkRequestBuilder createReqBuilderOfCreateOvoLiveRoom(Location location, String chatType) {
        return NetworkRequestBuilder
                .url("https://live.ovo-live.example/v1/onematch/create1v1")
                .method(1)
                .params(() -> {
                    Map<String, String> reqParams = new HashMap<>();
                    reqParams.put("source", UserInfoProviderHelper.getUserOriginStr());
                    reqParams.put("source_id", UserInfoProviderHelper.getUserIdStr());

                    // Location, lat and lon are sent only together and only when the city is
                    // non-empty; a location with coordinates but no city adds none of them.
                    if (location != null) {
                        if (!TextUtils.isEmpty(location.city)) {
                            reqParams.put("location", location.city);
                            reqParams.put("lat", String.valueOf(location.latitude));
                            reqParams.put("lon", String.valueOf(location.longitude));
                        }
                    }
                    // A null or empty chatType falls back to "video".
                    reqParams.put("chat_type", TextUtils.isEmpty(chatType) ? "video" : chatType);
                    return reqParams;
                });
    }

    // trigger 1 selects the TRTC stream media service, anything else CDN
    public static void setPushTrigger(int trigger) {
        LogUtils.d("StreamMediaPresenter", String.format("set %s stream media service ", trigger == 1 ? "trtc" : "cdn"));
        PreferenceUtils.instance().putInt("1v1_push_trigger", trigger);
    }

    public static int getPushTrigger() {
        return PreferenceUtils.instance().getInt("1v1_push_trigger");
    }

    public static boolean isUsingTRTCStreamMediaService() {
        return getPushTrigger() == 1;
    }

    /**
     * Passes an empty comeFrom, so the extra "from" parameter is never added.
     */
    public static NetworkRequestBuilder createReqBuilderOfOvoCallValid(BaseActivity activity, User user) {
        return createReqBuilderOfOvoCallValid(activity, user, "");
    }

    public static NetworkRequestBuilder createReqBuilderOfOvoCallValid(BaseActivity activity, User user, String comeFrom) {
        return NetworkRequestBuilder
                .url("https://live.ovo-live.example/v1/onematch/call/valid")
                .lifecycle(activity)
                .method(0)
                .isSilent(true)
                .params(() -> {
                    Map<String, String> reqParams = new HashMap<>();
                    reqParams.put("source_id", UserInfoProviderHelper.getUserIdStr());
                    reqParams.put("source", UserInfoProviderHelper.getUserOriginStr());
                    // Without a user only the caller's own source fields are sent.
                    if (user != null) {
                        reqParams.put("query_source_id", user.getOriginIdStr());
                        reqParams.put("query_source", user.getOriginStr());
                    }
                    // The extra "from" parameter is added only for this one comeFrom value.
                    if (TextUtils.equals(comeFrom, "用户列表")) {
                        reqParams.put("from", "male");
                    }
                    return reqParams;
                })
                .onPreExecute(() -> {
                    // Posted to the UI thread so the saving dialog is shown and hidden there,
                    // whichever thread the callback runs on.
                    if (activity != null) {
                        activity.runOnUiThread(activity::showSavingDialog);
                    }
                })
                .onFinished(() -> {
                    if (activity != null) {
                        activity.runOnUiThread(activity::hideSavingDialog);
                    }
                });
    }

    public static void showOvoCallNotification(String title, String content) {
        // Notifies only while the app is in the background; if no NotificationService is found,
        // nothing is shown.
        if (AppUtils.getInstance().isAppRunInBackground()) {
            NotificationService service = ARouter.getInstance().navigation(NotificationService.class);
            if (service != null) {
                service.notify(title, content);
            }
        }
    }

    public static void cancelOvoNotification() {
        // Cancels the notification with id 20000.
        NotificationUtils.cancelNotification(20000);
    }
}

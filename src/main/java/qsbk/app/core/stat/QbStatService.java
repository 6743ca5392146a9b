/*
 * Sends events to StatSDK's local log with the current user id, and every ten minutes at most
 * forces those logs to be uploaded. init must run first; setParamConfig adds app version, user ids
 * and device headers. Each onEvent overload ends in the four-field form, which shares a static
 * timer with init.
 */
package qsbk.app.core.stat;

import android.content.Context;

import com.qiushibaike.statsdk.DataObjConstructor;
import com.qiushibaike.statsdk.StatSDK;

import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.OAIDHelper;

/**
 * 本地统计日志SDK真正使用的服务。
 */

public class QbStatService {

    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private static final long FORCE_STAT_INTERVAL = 10 * 60 * 1000;

    /**
     * Starts at 0, so an event logged before init sees a gap above the interval and forces a
     * report at once.
     */
    private static long mLastForceStatTime = 0L;

    public static void init(Context application, String extra) {
        StatSDK.init("YOUR_STAT_APP_KEY", application.getApplicationContext());

        DataObjConstructor.getInstance().setExtra(extra);
        // Resets the timer, so the first forced report comes more than ten minutes after init.
        mLastForceStatTime = System.currentTimeMillis();
    }

    public static void setParamConfig(Context context, String user_id, String user_anonymous_id) {
        StatSDK.setDebug(false);
        StatSDK.setAppInfo(DeviceUtils.getAppVersion(), user_id, user_anonymous_id);
        StatSDK.setHeaderExtras(user_anonymous_id, OAIDHelper.instance().getLocalOAID(), StatServiceHelper.get().getDeviceId());
    }

    public static void onEvent(String eventId) {
        // Missing fields are padded with empty strings: this call ends as eventId, "", "", "".
        onEvent(eventId, "");
    }

    public static void onEvent(String eventId, Object channelId) {
        onEvent(eventId, channelId, "");
    }

    public static void onEvent(String eventId, Object channelId, Object fields2) {
        onEvent(eventId, channelId, fields2, "");
    }

    public static void onEvent(String eventId, Object channelId, Object fields2, Object fields3) {
        // String.valueOf turns a null field into the text "null".
        StatSDK.onEvent(AppUtils.getInstance().getAppContext(), eventId, UserInfoProviderHelper.getUserIdStr(), String.valueOf(channelId),
                String.valueOf(fields2), String.valueOf(fields3));

        forceStatIfNeed();
    }

    private static void forceStatIfNeed() {
        long curTime = System.currentTimeMillis();
        // Strictly greater: with the last report at 1,000,000 ms, an event at 1,600,000 does not
        // report, and one at 1,600,001 does.
        if (curTime - mLastForceStatTime > FORCE_STAT_INTERVAL) {
            forceReport();
            mLastForceStatTime = System.currentTimeMillis();
        }
    }

    /**
     * 立即上报本地的埋点日志
     */
    public static void forceReport() {
        StatSDK.forceReport(AppUtils.getInstance().getAppContext()); // 统计日志
    }

}

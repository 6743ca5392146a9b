/*
 * Declares the event side of statistics: setup, a device id, events with or without a JSON
 * payload, and attaching or clearing the current user.
 */
package qsbk.app.core.stat;

import android.app.Application;

import org.json.JSONObject;

import qsbk.app.core.model.User;

public interface StatEventService {

    /**
     * 初始化统计Service
     * @param application Application
     * @param source ，使用的统计源
     */
    void init(Application application, String source);

    /**
     * NoopStatService returns null here; QbStatService sends the value as a header extra.
     */
    String getDeviceId();

    /**
     * 记录事件
     */
    void onEvent(String eventId);

    /**
     * 记录事件
     */
    void onEvent(String eventId, JSONObject jsonObject);

    /**
     * 设置用户信息。
     */
    void setUser(User user);

    /**
     * 清空用户信息。
     */
    void clearUser();

}

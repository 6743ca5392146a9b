/*
 * Implements StatService by discarding every call: init ignores its key, event and user methods do
 * nothing, and getDeviceId returns null.
 */
package qsbk.app.core.stat;

import android.app.Application;

import org.json.JSONObject;

import qsbk.app.core.model.User;

/**
 * 空的统计服务
 */

public class NoopStatService extends NoopStatUiService implements StatService {

    @Override
    public void init(Application application, String appKey) {}

    @Override
    public String getDeviceId() {
        // Callers such as QbStatService.setParamConfig receive null as the device id.
        return null;
    }

    @Override
    public void onEvent(String s) {

    }

    @Override
    public void onEvent(String s, JSONObject jsonObject) {

    }

    @Override
    public void setUser(User user) {

    }

    @Override
    public void clearUser() {

    }
}

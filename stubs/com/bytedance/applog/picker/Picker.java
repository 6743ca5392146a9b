package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

/**
 * Stand-in for ByteDance AppLog's visual event picker (not on Maven Central), a developer overlay
 * for choosing views to track; nothing here draws it.
 */
public class Picker {

    public Picker(Application application, InitConfig config) {
    }
}

/*
 * Holds one process-wide map of plugins by name. Callers register plugins by writing into the
 * returned map, since it is the manager's own field.
 */
package qsbk.app.core.web;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.web.plugin.Plugin;

/**
 * The native plugins web pages may call, by name.
 */
public class NativeJsPluginManager {

    private static final NativeJsPluginManager INSTANCE = new NativeJsPluginManager();

    private final Map<String, Plugin> mPluginMap = new HashMap<>();

    public static NativeJsPluginManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Plugin> getPluginMap() {
        return mPluginMap;
    }
}

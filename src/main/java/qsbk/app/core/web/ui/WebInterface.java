package qsbk.app.core.web.ui;

import android.content.Intent;

import qsbk.app.core.web.plugin.Plugin;

/**
 * The screen that hosts a web page's native plugins: it starts their activities and hands the
 * results back to the plugin in focus.
 */
public interface WebInterface {

    void startActivityForResult(Plugin plugin, Intent intent, int requestCode);

    void setFocusPlugin(Plugin plugin);
}

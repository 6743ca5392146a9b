package qsbk.app.core.web.plugin;

import android.content.Intent;

/**
 * A native function a web page calls through a JS prompt ("plugin name" as the prompt's text).
 */
public abstract class Plugin {

    /** Runs the call with its JSON arguments and returns the answer for the page. */
    public abstract String exec(String args);

    /** The result of an activity the plugin started through its WebInterface. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

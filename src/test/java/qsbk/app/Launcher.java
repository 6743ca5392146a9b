/*
 * Starts the backend, asks the package manager for the launch intent of the app's own package, and
 * loads the class that the intent names. It then builds that Activity with the intent and drives
 * it through setup, which creates, starts and resumes it.
 */
package qsbk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import qsbk.app.stub.backend.BackendServer;

/**
 * Starts the backend stand-in on loopback, then the launcher Activity that the manifest declares,
 * as the host would.
 */
public final class Launcher {
    private Launcher() {
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() {
        BackendServer.start();
        Context app = QsbkApp.getInstance();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // The class named by the launch intent is cast to an Activity type unchecked; if the
            // class cannot be found, the test fails with an IllegalStateException that carries the
            // cause.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

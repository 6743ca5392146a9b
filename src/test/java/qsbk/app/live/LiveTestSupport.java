package qsbk.app.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import qsbk.app.QsbkApp;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.home.HomeTabActivity;
import qsbk.app.stub.backend.BackendServer;
import qsbk.app.stub.signin.SignInActivity;

/** Waits for network callbacks, signs in through the sign-in screen, pulls lists, reads stat events. */
public final class LiveTestSupport {

    private LiveTestSupport() {
    }

    /** Starts the app's launcher screen (the home screen) with the page of that tab key shown. */
    public static Activity launchHome(String subTab) {
        BackendServer.start();
        Context app = QsbkApp.getInstance();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra(ARouterConstants.Param.Home.SUB_TAB, subTab);
        return Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
    }

    /** The home screen's page of that type. */
    public static <T extends Fragment> T page(Activity home, Class<T> type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The next activity the given one started, once its route has passed ARouter's interceptors
     * (they run off the main thread, as on a device).
     */
    public static Intent nextStarted(Activity from) {
        idleUntil(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Runs the paused main looper until the condition holds (network answers arrive on it). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in with the name of a backend stand-in account, as a user would on the login screen. */
    public static void signIn(String name) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((Button) form.getChildAt(1)).performClick();
        idleUntil(activity::isFinishing);
    }

    /** A finger pulls the view down from its top (dy > 0) or up from its bottom (dy < 0). */
    public static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 3, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** The params of the stat events of that name that reached the stat SDK (AppLog's log). */
    public static List<JSONObject> statEvents(String event) {
        List<JSONObject> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            try {
                JSONObject line = new JSONObject(item.msg);
                if (event.equals(line.optString("event"))) {
                    list.add(line.getJSONObject("params"));
                }
            } catch (Exception ignored) {
                // not an event line
            }
        }
        return list;
    }
}

/*
 * Holds the process-wide objects the rest of the code reaches through getInstance. init stores the
 * application context, a main-thread handler, the host's UserInfoProvider and a new ImageProvider.
 * It also registers lifecycle callbacks that track the front activity and how many activities are
 * started. The instance getters return null until init has run. getString also reads the stored
 * context, so it needs init as well. The other static helpers share one Gson and a double-click
 * clock, and cover the clipboard, status-bar spacing, RecyclerView animations and dialogs.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;

import qsbk.app.core.R;
import qsbk.app.core.provider.ImageProvider;
import qsbk.app.core.provider.UserInfoProvider;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;

/**
 * The app-wide context and service locator: the main handler, the host's {@link UserInfoProvider},
 * the image provider, the activity in front, and the app's Gson. The Application calls
 * {@link #init} at start.
 */
public class AppUtils {

    /**
     * Window for isFastDoubleClick, in milliseconds of elapsedRealtime.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500;

    private static final AppUtils sInstance = new AppUtils();
    private static final Gson sGson = new Gson();
    /**
     * Shared by every caller of isFastDoubleClick, so clicks on different views count against each
     * other.
     */
    private static long sLastClickTime;

    private Context mAppContext;
    private Handler mHandler;
    private UserInfoProvider mUserInfoProvider;
    private ImageProvider mImageProvider;
    /**
     * Weak, so tracking does not keep a closed activity alive.
     */
    private WeakReference<Activity> mAttachedActivity;
    /**
     * Raised on each start and lowered on each stop; zero or below means no activity is visible.
     */
    private int mStartedActivityCount;

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        return sInstance;
    }

    public void init(Application application, UserInfoProvider userInfoProvider) {
        mAppContext = application.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        mUserInfoProvider = userInfoProvider;
        mImageProvider = new ImageProvider();
        // Each init call registers another set of callbacks, so calling it twice would count every
        // start twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Creation also sets the front activity, so it is known before the first resume.
                mAttachedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mAttachedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the tracked one; destroying a
                // background activity leaves the front one in place.
                if (getAttachedActivity() == activity) {
                    mAttachedActivity = null;
                }
            }
        });
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public ImageProvider getImageProvider() {
        return mImageProvider;
    }

    /** The activity last created or resumed that is not yet destroyed. */
    public Activity getAttachedActivity() {
        return mAttachedActivity == null ? null : mAttachedActivity.get();
    }

    public boolean isAppRunInBackground() {
        // If A starts, then B starts, then A stops, the count is 1 and the app counts as
        // foreground. Using <= also treats a negative count as background.
        return mStartedActivityCount <= 0;
    }

    /** Builds of the "special app" flavour (bool resource special_app). */
    public boolean isSpecialApp() {
        // Needs init, since it reads the resource through the stored application context.
        return mAppContext.getResources().getBoolean(R.bool.special_app);
    }

    /** The string resource, formatted with args when there are any. */
    public static String getString(int resId, Object... args) {
        Context context = getInstance().getAppContext();
        // Null or empty args use the plain getString, so a literal % in an unformatted string is
        // not parsed as a format.
        return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    public static Gson getGson() {
        return sGson;
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return sGson.fromJson(json, typeToken.getType());
    }

    /** True for a second click within 500 ms of the last one. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // The timestamp is updated on every call, even a rejected one. Clicks at 0, 400 and 800 ms
        // are therefore reported as not fast, fast, fast.
        boolean fast = now - sLastClickTime < DOUBLE_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }

    public static void copyToClipboard(Context context, String text, int toastResId) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label, and the toast confirms the copy with the given string resource.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtil.Short(toastResId);
    }

    /** Pads the view by the status bar height, for content drawn under a transparent status bar. */
    public static void addSupportForTransparentStatusBar(View view) {
        if (view == null) {
            return;
        }
        int height = WindowUtils.getStatusBarHeight();
        // Grows the top padding so content starts below the status bar; calling this twice adds
        // the height twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A fixed height grows by the same amount so the content area keeps its size. wrap_content
        // and match_parent are negative constants and are left alone, as is a zero height.
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
    }

    /** Moves the view down by the status bar height, for content under a transparent status bar. */
    public static void addSupportForTransparentStatusBarMargin(View view) {
        // Views whose layout params carry no margins are left unchanged.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Adds to the existing margin rather than replacing it.
        params.topMargin += WindowUtils.getStatusBarHeight();
        view.setLayoutParams(params);
    }

    /** Item changes no longer cross-fade, so rebinding an item does not flicker. */
    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        if (animator != null) {
            // The zero change duration also covers animators that are not SimpleItemAnimator.
            animator.setChangeDuration(0);
        }
    }

    public static void showDialogFragment(FragmentActivity activity, SimpleDialog.Builder builder) {
        showDialogFragment(activity, builder, null);
    }

    /** Shows the builder's dialog as a DialogFragment (kept across rotation), unless the activity is finishing. */
    public static void showDialogFragment(FragmentActivity activity, SimpleDialog.Builder builder, String tag) {
        // A null activity is skipped too, so callers need not check for it.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Pass the same tag to hideDialogFragment to dismiss the dialog later.
        DialogFragment.newInstance(builder).show(activity.getSupportFragmentManager(), tag);
    }

    public static void hideDialogFragment(Activity activity, String tag) {
        // Activities that are not FragmentActivity, and finishing ones, are ignored.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // dismissAllowingStateLoss lets this run after the activity has saved its state, where a
        // plain dismiss would throw.
        if (fragment instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}

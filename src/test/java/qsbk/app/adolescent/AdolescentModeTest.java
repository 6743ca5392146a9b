/*
 * Robolectric tests of teen mode: the usage timer, the night-hours reminder and the password
 * screens. The helpers turn the mode on through the route and password screens, enter passwords,
 * advance main-looper time and pick up started intents. Action type 1 opens the toggle screen, 2
 * is the usage timeout reminder, and 3 is the night-hours reminder. tearDown turns the mode off
 * and restores the time zone, so no test's state carries into the next one.
 */
package qsbk.app.adolescent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static qsbk.app.adolescent.AdolescentModeActionsKt.ACTION_ADOLESCENT_MODE_OPEN;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import qsbk.app.Launcher;
import qsbk.app.QsbkApp;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.R;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.home.HomeTabActivity;

@RunWith(RobolectricTestRunner.class)
public class AdolescentModeTest {

    /**
     * Taken when the test instance is built, before setLocalHour changes the default, so tearDown
     * can put it back.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        AdolescentModeManager.saveAdolescentMode(false);
        // Idling after the switch-off runs any work it posted before the time zone is restored and
        // the next test starts.
        ShadowLooper.idleMainLooper();
        TimeZone.setDefault(mZone);
    }

    @Test
    public void turnedOnTheUsageTimerCountsTheConfiguredLimitWhoseTimeoutOpensTheReminderAgainAfterThePassword() {
        setLocalHour(12);
        ActivityController<Activity> home = Launcher.launch();
        turnOn(home.get(), "1234");
        // Pausing and resuming makes the home screen start the usage timer now that the mode is
        // on.
        home.pause().resume();
        assertTrue(AdolescentModeManager.INSTANCE.isAdolescentActive());

        // the stand-in's limit (40 minutes), not the default 60
        long limit = QsbkApp.indexConfig().optJSONObject("green_mode_config").optLong("time_duration");
        Intent reminder = reminderAfter(limit);
        assertEquals(2, reminder.getIntExtra(AdolescentModeRemindActivity.EXTRA_ACTION_TYPE, 0));
        home.pause(); // the reminder covers the home screen
        Activity timeout = Robolectric.buildActivity(AdolescentModeRemindActivity.class, reminder).setup().get();
        ShadowLooper.idleMainLooper();
        // The description must show the configured limit followed by the minute unit, not the
        // default 60.
        assertTrue(((TextView) timeout.findViewById(R.id.tv_adolescent_mode_desc)).getText().toString().contains(limit + "分钟"));

        // the password gives the day's time again: its end opens the reminder again
        timeout.findViewById(R.id.tv_adolescent_mode_toggle).performClick();
        Activity password = Robolectric.buildActivity(AdolescentModeRemindActivity.class, nextStarted()).setup().get();
        enterPassword(password, "1234");
        // A correct password leads back to the home screen.
        assertEquals(HomeTabActivity.class.getName(), nextStarted().getComponent().getClassName());
        home.resume();
        // After resuming, a full limit is counted again before the next reminder.
        assertEquals(2, reminderAfter(limit).getIntExtra(AdolescentModeRemindActivity.EXTRA_ACTION_TYPE, 0));
    }

    @Test
    public void turnedOffAndOnAgainTheUsageTimerCountsOnlyTheTimeThatWasLeft() {
        setLocalHour(12);
        ActivityController<Activity> home = Launcher.launch();
        turnOn(home.get(), "1234");
        home.pause().resume();
        long limit = QsbkApp.indexConfig().optJSONObject("green_mode_config").optLong("time_duration");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Ten minutes have been used, and pausing stops the count before the mode is switched off.
        home.pause();
        AdolescentModeManager.saveAdolescentMode(false);

        turnOn(home.get(), "1234");
        home.resume();
        // Traced with a limit of 40: 10 minutes used leave 30. No reminder may appear after 29
        // more minutes (limit - 11), and one must after 2 more (31 in all), so the timer resumed
        // with the time left rather than a fresh limit.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(limit - 11));
        assertNull(startedNow());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Intent reminder = startedNow();
        assertNotNull(reminder);
        assertEquals(2, reminder.getIntExtra(AdolescentModeRemindActivity.EXTRA_ACTION_TYPE, 0));
    }

    @Test
    public void nightHoursOpenTheReminderWhichIsLeftOnlyWithThePassword() {
        setLocalHour(12);
        ActivityController<Activity> home = Launcher.launch();
        turnOn(home.get(), "2468");
        // The clock moves to 23:00 after the mode is turned on, so the resume checks night hours
        // and starts reminder type 3.
        setLocalHour(23);
        home.pause().resume();

        Intent reminder = nextStarted();
        assertEquals(3, reminder.getIntExtra(AdolescentModeRemindActivity.EXTRA_ACTION_TYPE, 0));
        Activity night = Robolectric.buildActivity(AdolescentModeRemindActivity.class, reminder).setup().get();
        ShadowLooper.idleMainLooper();
        // The night reminder must stay open on back; only the password leaves it.
        night.onBackPressed();
        assertFalse(night.isFinishing());
        night.findViewById(R.id.tv_adolescent_mode_toggle).performClick();
        Activity password = Robolectric.buildActivity(AdolescentModeRemindActivity.class, nextStarted()).setup().get();

        enterPassword(password, "1111");
        // A wrong password shows a toast and keeps the password screen open.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());
        enterPassword(password, "2468");
        assertTrue(password.isFinishing());
        assertEquals(HomeTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPasswordThatIsNotConfirmedTurnsNothingOn() {
        // Opens the password screen directly with the open action, skipping the toggle screen.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AdolescentModeRemindActivity.class)
                .putExtra(AdolescentModeRemindActivity.EXTRA_ACTION_TYPE, ACTION_ADOLESCENT_MODE_OPEN);
        Activity password = Robolectric.buildActivity(AdolescentModeRemindActivity.class, open).setup().get();
        enterPassword(password, "1357");
        // The first entry moves the screen to its confirm step; a different second entry sends it
        // back to the set step and turns nothing on.
        assertEquals("确认密码", ((TextView) password.findViewById(R.id.tv_adolescent_password_title)).getText().toString());
        enterPassword(password, "7531");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("设置密码", ((TextView) password.findViewById(R.id.tv_adolescent_password_title)).getText().toString());
        assertFalse(password.isFinishing());
        assertFalse(AdolescentModeManager.INSTANCE.isAdolescentActive());
    }

    /** Once the home screen has the index config, from the teen-mode screen's "open" button: the password set, then confirmed. */
    private static void turnOn(Activity home, String pwd) {
        // The mode reads its limit from green_mode_config, so it is turned on only once that
        // config is present.
        LiveTestSupport.idleUntil(() -> QsbkApp.indexConfig().has("green_mode_config"));
        ARouter.getInstance().build(ARouterConstants.Path.User.ADOLESCENT)
                .withInt(AdolescentModeRemindActivity.EXTRA_ACTION_TYPE, 1).navigation(home);
        Activity opened = Robolectric.buildActivity(AdolescentModeRemindActivity.class, nextStarted()).setup().get();
        ShadowLooper.idleMainLooper();
        TextView toggle = opened.findViewById(R.id.tv_adolescent_mode_toggle);
        assertEquals("开启青少年模式", toggle.getText().toString());
        toggle.performClick();
        Activity password = Robolectric.buildActivity(AdolescentModeRemindActivity.class, nextStarted()).setup().get();
        enterPassword(password, pwd);
        // The same password is entered twice: the first sets it and the second confirms it.
        enterPassword(password, pwd);
        assertTrue(password.isFinishing());
        ShadowLooper.idleMainLooper();
    }

    private static void enterPassword(Activity screen, String pwd) {
        ((EditText) screen.findViewById(R.id.et_adolescent_password)).setText(pwd);
        screen.findViewById(R.id.tv_adolescent_password_confirm).performClick();
    }

    /** The reminder the usage timer opens once the limit (in minutes) has passed, and not before; other threads may move the clock, so minutes are counted. */
    private static Intent reminderAfter(long limit) {
        // Traced with a limit of 40: 39 minutes pass with no start, then one minute at a time
        // until a reminder appears. The loop stops at 60 minutes in all and returns null if none
        // came, which leaves the caller's assertion to fail.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(limit - 1));
        assertNull(startedNow());
        Intent reminder = null;
        for (long minute = limit - 1; minute < 60 && reminder == null; minute++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            reminder = startedNow();
        }
        return reminder;
    }

    private static Intent startedNow() {
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once; it returns null when none was started.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen started, once ARouter (whose interceptors run off the main thread) has started it. */
    private static Intent nextStarted() {
        // Peeking does not remove the intent, so startedNow can still take it afterwards.
        LiveTestSupport.idleUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startedNow();
    }

    /** A default time zone in which it is now that hour. */
    private static void setLocalHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Java's % can be negative, so adding 24 and taking % again keeps the offset in 0..23.
        // Example: for hour 12 with UTC hour 20, (12 - 20) % 24 = -8, and (-8 + 24) % 24 = 16.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        // An offset above 12 becomes negative: 16 becomes -8, and 20 - 8 = 12. This keeps the
        // offset between -11 and +12 hours.
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600_000, "test"));
    }
}

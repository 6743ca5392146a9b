package qsbk.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.home.HomeTabActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndShowsTheHomeScreen() {
        Activity home = Launcher.launch().get();
        assertTrue(home instanceof HomeTabActivity);
        assertNotNull(home.findViewById(R.id.home_pager));
        assertTrue(home.getWindow().getDecorView().isShown());
    }
}

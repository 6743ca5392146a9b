package qsbk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.home.HomeTabActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndShowsTheHomeScreen() {
        assertSame(org.robolectric.RuntimeEnvironment.getApplication(), QsbkApp.getInstance());
        Activity home = Launcher.launch().get();
        assertTrue(home instanceof HomeTabActivity);
        assertNotNull(home.findViewById(R.id.home_pager));
        assertTrue(home.getWindow().getDecorView().isShown());
    }

    @Test
    public void homeRouteOpensTheHomeScreen() {
        Launcher.launch();
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/home/tab").withString("tab", "live").navigation();
        Intent next = org.robolectric.Shadows.shadowOf(QsbkApp.getInstance()).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("live", next.getStringExtra("tab"));
    }
}

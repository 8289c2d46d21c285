package com.bravofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravofen.app.activity.ExhibitionActivity;
import com.bravofen.app.activity.StartActivity;
import com.bravofen.app.activity.TutorialActivity;
import com.bravofen.app.common.Utility;
import com.bravofen.app.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 10, job 1: the launch (splash, tutorial once, home) and the splash's rules. */
public class LaunchTest extends AppTest {

    @Test
    public void firstRunShowsSplashThenTutorialThenHome_laterRunsGoStraightHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        host.start(TutorialActivity.class);
        host.tapLink(AppHost.startLink());
        host.waitFor(ExhibitionActivity.class);
        // A second start reaches home with no tutorial in between (waitFor would time out on it).
        host.restart(ExhibitionActivity.class);
        assertEquals(1, host.activities().size());
    }

    @Test
    public void loggedInStartGoesHomeOnlyOnceTheUserDetailIsFetched() {
        host.startHome(ExhibitionActivity.class);
        host.login("13800138000", "abcd1234");
        // Holding the backend's lock holds its replies: the splash's second passes without the detail.
        synchronized (host.server) {
            host.restart(StartActivity.class);
            sleep(1300);
            host.follow();
            assertTrue(host.current() instanceof StartActivity);
        }
        host.waitFor(ExhibitionActivity.class);
        host.settle();
        assertEquals("王小明", ((TextView) host.view(R.id.view_leftmenu_account_text_name)).getText().toString());
    }

    /** The splash leaves only after its 1 s minimum (the user-detail condition is checked above); tutorial only while "skipTutorial" is absent. */
    @Test
    public void splashRules() {
        host.startHome(ExhibitionActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();

        // Logged out, with "skipTutorial" saved: nothing before the second, then home.
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(ExhibitionActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        splash.pause().stop().destroy();

        // Without "skipTutorial": the tutorial, and the preference is saved for the next start.
        Utility.deletePreference("skipTutorial");
        splash = Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(TutorialActivity.class.getName(), nextStarted(app).getComponent().getClassName());
        assertEquals("skipTutorial", Utility.readPreference("skipTutorial"));
        splash.pause().stop().destroy();
    }

    private static Intent nextStarted(Application app) {
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        return intent;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

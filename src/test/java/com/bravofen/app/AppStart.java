package com.bravofen.app;

import com.bravofen.app.activity.ExhibitionActivity;
import com.bravofen.app.activity.StartActivity;
import com.bravofen.app.activity.TutorialActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the README says: splash, tutorial and home on a first start, then home
 * straight away on a second start in the same data. Prints each screen and saves it under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() {
        host.start(StartActivity.class);
        host.screen("1-splash");
        host.waitFor(TutorialActivity.class);
        host.loadWebPages();
        host.screen("2-tutorial");
        host.tapLink(AppHost.startLink());
        host.waitFor(ExhibitionActivity.class);
        host.settle();
        host.screen("3-home");
        host.restart(ExhibitionActivity.class);
        host.settle();
        host.screen("4-home-second-start");
    }
}

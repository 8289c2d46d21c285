package com.bravofen.app;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app: the backend stand-in is up before the app starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final AppHost host = new AppHost();

    @BeforeClass
    public static void serve() {
        AppHost.serve();
    }

    @After
    public void stopApp() {
        host.stop();
    }
}

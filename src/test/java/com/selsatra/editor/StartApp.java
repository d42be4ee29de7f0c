package com.selsatra.editor;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: `mvn -q test -Dtest=StartApp`. The host launches the launcher activity of
 * the manifest, with the printer stand-in on this machine as the network TEK-FHP 0001, and prints
 * what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.setUp("TEK-FHP 0001");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Host.start(launcher);
        show(splash);
        Host.pass(2000);
        Activity select = Host.next();
        Host.pass(5000);
        show(select);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + Host.screen(activity));
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }
}

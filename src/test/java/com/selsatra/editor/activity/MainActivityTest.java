/*
 * Checks in Robolectric that the app's launcher intent opens MainActivity_ as a splash screen, and
 * that the splash finishes on its own and hands over to PrinterSelectActivity_. Host.setUp and
 * Host.tearDown run around the test with the name "TEK-FHP 0001".
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.content.Intent;

import com.selsatra.editor.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp("TEK-FHP 0001");
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void splashEndsOnPrinterSelection() {
        // The intent is resolved through the package manager, so the test also checks which
        // activity the manifest marks as the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Host.start(launcher);
        assertEquals(MainActivity_.class, splash.getClass());
        // Two seconds pass with no input, so the splash must move on by itself. Host.next is
        // expected to return the activity it started.
        Host.pass(2000);
        assertTrue(splash.isFinishing());
        assertEquals(PrinterSelectActivity_.class, Host.next().getClass());
    }
}

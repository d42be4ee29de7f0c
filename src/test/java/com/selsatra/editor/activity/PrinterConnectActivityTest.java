/*
 * Drives PrinterConnectActivity, started by its class name, through Robolectric. Each button click
 * should end in exactly one toast, and reply returns that toast's text. Host.setUp before each
 * test provides a printer that answers the commands. The second test calls Host.tearDown first,
 * and the same button must then report No Connection.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.selsatra.editor.Host;
import com.selsatra.editor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrinterConnectActivityTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp("TEK-FHP 0001");
        activity = Host.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "com.selsatra.editor.activity.PrinterConnectActivity")));
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Each button sends its command and shows the printer's reply. */
    @Test
    public void buttonsShowThePrintersReplies() {
        // Each reply is checked either in full or by its fixed prefix, because the later parts of
        // some replies are not fixed.
        assertEquals("TEKFHP0001", reply(R.id.btn_click3));
        assertEquals("BACKLIGHT ON", reply(R.id.btn_click));
        assertEquals("BACKLIGHT OFF", reply(R.id.btn_click2));
        assertEquals("0", reply(R.id.btn_click4));
        assertEquals("OK", reply(R.id.btn_click8));
        assertTrue(reply(R.id.btn_click7).startsWith("Jordan "));
        assertTrue(reply(R.id.btn_click5).startsWith("001:Jordan "));
        assertTrue(reply(R.id.btn_click6).startsWith("S01-"));
    }

    @Test
    public void withoutPrinterShowsNoConnection() {
        // This tears down after the activity has started, so the screen stays open but no printer
        // is left to answer.
        Host.tearDown();
        assertEquals("No Connection", reply(R.id.btn_click3));
    }

    private String reply(int button) {
        // The reset comes first, so a toast left from an earlier click cannot satisfy the wait.
        // The wait then polls until the reply's toast appears, because the reply arrives after
        // performClick returns.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}

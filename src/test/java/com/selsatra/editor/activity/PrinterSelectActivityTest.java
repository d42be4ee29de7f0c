/*
 * Tests the printer selection screen in Robolectric: the Wi-Fi and location prompts, the grid of
 * scanned networks, the password dialog and the join that follows. scan plants results on the
 * shadow WifiManager, tap opens a tile's dialog and confirm presses its positive button.
 * HostNetwork.joined holds the network that was joined and stays null when no join happened.
 * HostNetwork.phoneAddress and Host.device decide whether a network other than the printer's is
 * accepted. A successful choice finishes the screen, starts FileHeaderSelectActivity_ and keeps
 * the password under the "wifipw" preference.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.selsatra.editor.Host;
import com.selsatra.editor.HostNetwork;
import com.selsatra.editor.R;
import com.selsatra.editor.preference.PreferenceMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterSelectActivityTest {

    /**
     * These are shared by the tests and helpers. The WifiManager is the one whose shadow receives
     * the planted scan results.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void setUp() throws Exception {
        Host.setUp("TEK-FHP 0001");
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void choosePrinterFromWifiOffToHome() {
        // Wi-Fi and GPS both start off, so the screen has to go through the Wi-Fi prompt and then
        // the location prompt before it lists any network.
        wifi.setWifiEnabled(false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        scan("TEK-FHP 0001", "TEK-FHP 0001", "OFFICE");
        // This password was stored earlier, and the dialog is expected to prefill it.
        PreferenceMgr.get().setString("wifipw", "worked-before");
        Activity select = Host.start(PrinterSelectActivity_.intent(app).get());
        Host.pass(5000);
        assertTrue(Host.screen(select).contains(app.getString(R.string.wifi_on_plz)));
        select.findViewById(R.id.wifi_btn).performClick();
        // Both prompts use the same wifi_btn button. What it opens depends on which prompt is
        // showing.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(select).getNextStartedActivity().getAction());

        wifi.setWifiEnabled(true);
        // Coming back from the settings screen is simulated by delivering a result to the request
        // the activity made. The activity then checks again and moves on to the location prompt.
        shadowOf(select).receiveResult(shadowOf(select).peekNextStartedActivityForResult().intent, 0, null);
        assertTrue(Host.screen(select).contains(app.getString(R.string.location_on_plz)));
        select.findViewById(R.id.wifi_btn).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(select).getNextStartedActivity().getAction());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(select).receiveResult(shadowOf(select).peekNextStartedActivityForResult().intent, 0, null);
        Host.pass(500);
        String screen = Host.screen(select);
        // The two TEK-FHP 0001 results share a BSSID, so they appear as one tile. Position 0 is
        // therefore the printer and position 1 is OFFICE.
        assertTrue(screen, screen.endsWith("Select a printer\nTEK-FHP 0001\nOFFICE\n"));

        EditText field = tap(select, 0);
        assertEquals("worked-before", field.getText().toString());
        confirm();
        Host.waitFor(select::isFinishing);
        // The name and key are expected wrapped in double quotes, while the preference keeps the
        // bare password.
        assertEquals("\"TEK-FHP 0001\"", HostNetwork.joined.SSID);
        assertEquals("\"worked-before\"", HostNetwork.joined.preSharedKey);
        assertEquals("worked-before", PreferenceMgr.get().getString("wifipw"));
        assertEquals(FileHeaderSelectActivity_.class, Host.next().getClass());
    }

    @Test
    public void passwordEmptyTakesDefaultShortIsRefused() {
        Activity select = Host.start(PrinterSelectActivity_.intent(app).get());
        Host.pass(5000);
        // Seven characters are refused with a toast that contains 8, and no network is joined.
        tap(select, 0).setText("1234567");
        confirm();
        assertNull(HostNetwork.joined);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("8"));

        // An empty field is not refused. The R.string.password default is joined and saved in its
        // place.
        tap(select, 0).setText("");
        confirm();
        Host.waitFor(select::isFinishing);
        assertEquals("\"" + app.getString(R.string.password) + "\"", HostNetwork.joined.preSharedKey);
        assertEquals(app.getString(R.string.password), PreferenceMgr.get().getString("wifipw"));
    }

    @Test
    public void otherNetworkNeedsPrinterSubnetAndTekSerial() throws IOException {
        // The serial is held in an array so the lambda given to Host.device returns whatever the
        // test writes there before each attempt.
        String[] serial = {"tek0001"};
        Host.device(request -> serial[0]);
        // OFFICE 7 ends up at position 1, so it is the non-printer network the test picks.
        scan("TEK-FHP 0001", "OFFICE 7");
        Activity select = Host.start(PrinterSelectActivity_.intent(app).get());
        Host.pass(5000);
        HostNetwork.phoneAddress = 0x0205A8C0; // 192.168.5.2
        // With the phone on another subnet, a correct 8-character password still does not finish
        // the screen.
        tap(select, 1).setText("12345678");
        confirm();
        Host.pass(1000);
        assertFalse(select.isFinishing());

        // This address differs from the previous one only in the third octet, 4 instead of 5, so
        // the subnet check now passes. The next two attempts vary the serial alone.
        HostNetwork.phoneAddress = 0x0204A8C0; // 192.168.4.2, the printer's subnet
        // The serial lacks the tek prefix, so the screen must still stay open.
        serial[0] = "ABC0001";
        tap(select, 1).setText("12345678");
        confirm();
        Host.pass(1000);
        assertFalse(select.isFinishing());

        // With both the subnet and the serial accepted, the third attempt joins OFFICE 7 and
        // finishes the screen.
        serial[0] = "tek0001";
        tap(select, 1).setText("12345678");
        confirm();
        Host.waitFor(select::isFinishing);
        assertEquals("\"OFFICE 7\"", HostNetwork.joined.SSID);
        assertEquals(FileHeaderSelectActivity_.class, Host.next().getClass());
    }

    @Test
    public void oneScanReceiverWhileShownAndNoneAfter() {
        // The activity is built with a controller rather than Host.start, so the test can drive
        // pause, resume and destroy itself.
        ActivityController<PrinterSelectActivity_> select = Robolectric.buildActivity(PrinterSelectActivity_.class,
                PrinterSelectActivity_.intent(app).get()).setup();
        Host.pass(5000);
        // A pause and resume cycle must not leave a second scan receiver registered, and after
        // destroy none may remain.
        select.pause().resume();
        Host.pass(2000);
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        assertEquals(1, shadowOf((Application) app).getReceiversForIntent(scanned).size());
        select.pause().stop().destroy();
        assertEquals(0, shadowOf((Application) app).getReceiversForIntent(scanned).size());
    }

    /** The scan finds these networks; a name given twice is one access point seen twice. */
    private void scan(String... names) {
        ScanResult[] found = new ScanResult[names.length];
        for (int i = 0; i < names.length; i++) {
            found[i] = new ScanResult();
            found[i].SSID = names[i];
            // The BSSID comes from the name's hash, so a repeated name gives the same BSSID and
            // counts as one access point.
            found[i].BSSID = "02:" + Integer.toHexString(names[i].hashCode());
        }
        shadowOf(wifi).setScanResults(Arrays.asList(found));
    }

    /** Taps a printer tile and returns the password field of the dialog that opens. */
    private static EditText tap(Activity select, int position) {
        shadowOf((GridView) select.findViewById(R.id.printer_grid)).performItemClick(position);
        // Idling the main looper lets the click's dialog show before it is looked up.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().findViewById(R.id.password);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the dialog's handler, and any toast or finish it posts, run
        // before the caller checks.
        ShadowLooper.idleMainLooper();
    }
}

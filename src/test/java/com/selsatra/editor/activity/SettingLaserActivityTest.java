/*
 * Robolectric tests of the laser settings screen against the simulated printer that Host sets up
 * under the network name "TEK-LDP 0001" before each test and tears down after it. Most tests open
 * the screen from the home activity with SettingActivityTest.open. They then compare widget values
 * from values(), edit them with changeAll, or check the settings string the printer holds through
 * store and stored. Saving finishes the activity, so each test waits on isFinishing before it
 * reopens the screen or reads the printer.
 */
package com.selsatra.editor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.selsatra.editor.Host;
import com.selsatra.editor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import static com.selsatra.editor.activity.SettingActivityTest.changeAll;
import static com.selsatra.editor.activity.SettingActivityTest.open;
import static com.selsatra.editor.activity.SettingActivityTest.store;
import static com.selsatra.editor.activity.SettingActivityTest.stored;
import static com.selsatra.editor.activity.SettingActivityTest.tap;
import static com.selsatra.editor.activity.SettingActivityTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingLaserActivityTest {

    /**
     * The home activity that every test opens the settings screen from; it is assigned in setUp
     * after Host is set up.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        Host.setUp("TEK-LDP 0001");
        // Host.home is taken only after Host.setUp, so the home screen belongs to the printer just
        // configured.
        home = Host.home();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void readFillsEveryTab() {
        SettingLaserActivity s = open(home);
        // One entry per radio group (checked index, or -1 when none) or slider (value to one
        // decimal), across every tab in layout order; the two -1 entries are groups a plain read
        // leaves unchecked.
        assertEquals("0 5.0 0 0 1 1 -1 -1 50.0 0 50.0 0 50.0 0 0 0 0 0 0 0 0 1.0 0 0 1.0 1.0", values(s));
    }

    @Test
    public void everyChangedValueIsSavedAndReadBack() {
        SettingLaserActivity s = open(home);
        // 24 is how many widgets on tabs b1 to b4 changeAll could move to a new value.
        assertEquals(24, changeAll(s, R.id.b1, R.id.b2, R.id.b3, R.id.b4));
        String edited = values(s);
        tap(s.findViewById(R.id.save));
        Host.waitFor(s::isFinishing);
        // Reopening reads the settings back from the printer, so equal strings show that the save
        // wrote every changed widget.
        assertEquals(edited, values(open(home)));
    }

    @Test
    public void eachGroupIsWrittenBackAsItWasRead() {
        // power and rate in tens, speed and density sent as index+1, times in tenths
        String setting = "S01-1-07,S02-1,S03-1,S04-0,S05-0,S06-123,S07-1,S08-07,S09-1-03,S10-3,S11-2,S12-1,S13-1,S14-3,"
                + "S15-1,S16-1-1-13,S17-1-1-21-26,";
        // The string goes to the printer before the screen opens, so the screen's read parses
        // exactly these groups.
        store(setting);
        SettingLaserActivity s = open(home);
        tap(s.findViewById(R.id.save));
        Host.waitFor(s::isFinishing);
        // Saving with no edits must send back the same string character for character, which
        // checks each group's parsing and formatting together.
        assertEquals(setting, stored());
        // a slider's bar reaches its top
        s = open(home);
        tap(s.findViewById(R.id.b4));
        SeekBar bar = s.laser_print1_print_time.findViewById(R.id.sb);
        // Moving the inner seek bar to its maximum should put the slider's real value at 9.9; in
        // tenths that is written as 99, the last field of S16.
        bar.setProgress(bar.getMax());
        assertEquals(9.9f, s.laser_print1_print_time.getProgressReal(), 0.001);
        tap(s.findViewById(R.id.save));
        Host.waitFor(s::isFinishing);
        assertTrue(stored().contains(",S16-1-1-99,"));
    }

    @Test
    public void aMissingGroupShowsItsErrorAndTheRestLoads() {
        // This string has no S12 group.
        store("S01-0-05,S02-1,S03-0,S04-1,S05-1,S06-050,S07-0,S08-05,S09-0-05,S10-1,S11-1,S13-1,S14-0,S15-0,"
                + "S16-0-0-10,S17-0-0-10-10,");
        SettingLaserActivity s = open(home);
        // The screen shows the fan reading error for the missing group and still finishes loading.
        Host.waitFor(() -> Host.screen(s).contains(s.getString(R.string.error_reading_fan)));
        assertEquals(-1, s.laser_print1_print_fan.getCheckedRadioButtonId());
        // Groups present in the string are still applied even though one group is missing.
        assertTrue(((RadioButton) s.language_status.getChildAt(1)).isChecked());
        assertTrue(((RadioButton) s.laser_print1_print_width.getChildAt(1)).isChecked());
    }

    @Test
    public void opensOnANetworkNameWithAnEarlySpace() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connected Wi-Fi name uses a space where the usual name has a dash.
        shadowOf(info).setSSID("TEK LDP 0001");
        shadowOf((WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The screen is started directly from its generated intent builder instead of through the
        // home screen's button.
        SettingLaserActivity s = Host.start(SettingLaserActivity_.intent(home).get());
        Host.waitFor(() -> !s.isLoading);
        assertEquals("0 5.0 0 0 1 1 -1 -1 50.0 0 50.0 0 50.0 0 0 0 0 0 0 0 0 1.0 0 0 1.0 1.0", values(s));
        // The general settings screen must also finish loading under the same network name.
        SettingActivity t = Host.start(SettingActivity_.intent(home).get());
        Host.waitFor(() -> !t.isLoading);
    }

    @Test
    public void defaultsAreLoadedAndSavedAfterConfirmation() {
        SettingLaserActivity s = open(home);
        tap(s.findViewById(R.id.defaults));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(s::isFinishing);
        // The printer then holds exactly the laser defaults resource string.
        assertEquals(s.getString(R.string.default_laser_all), stored());
    }
}

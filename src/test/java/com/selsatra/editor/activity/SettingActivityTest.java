package com.selsatra.editor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.selsatra.editor.Host;
import com.selsatra.editor.R;
import com.selsatra.editor.network.CommandReadSetting;
import com.selsatra.editor.network.CommandWriteSetting;
import com.selsatra.editor.uc.Csl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void readFillsEveryTabAndTheVariantFollowsTheModel() throws Exception {
        Host.setUp("TEK-FHP 0001");
        SettingActivity s = open(Host.home());
        assertEquals("0 5.0 0 0 0 0 1 1 5.0 1 0 1.0 1.0 1.0 -1 0.0 0.0 0 0 0 -1 0 -1 0 5.0 0 2 -1 2 -1 0 1.0 1.0", values(s));
        assertEquals(View.GONE, s.print1_encoder_holder.getVisibility());
        assertEquals(View.GONE, s.print2m_sensor_type_status.getVisibility());
        for (String network : new String[]{"TEK-MHE 0001", "TEK-MHES 0001"}) {
            Host.setUp(network);
            s = open(Host.home());
            // S19-1-20-05.0: encoder on, diameter 20, pulses 5.0; the wide sensor group replaces the static one
            assertTrue(values(s).contains(" 0 5.0 20.0 0 0 0 -1 -1 0 0 5.0 "));
            assertEquals(View.VISIBLE, s.print1_encoder_holder.getVisibility());
            assertEquals(View.GONE, s.print2_sensor_type_status.getVisibility());
            assertEquals(network.contains("MHE "), s.sendor_alaram.getVisibility() == View.VISIBLE);
            assertEquals(network.contains("MHES"), s.print1_setting_sensor_status.getChildAt(0).isEnabled());
        }
    }

    @Test
    public void everyChangedValueIsSavedAndReadBack() throws Exception {
        for (String network : new String[]{"TEK-FHP 0001", "TEK-MHE 0001"}) {
            Host.setUp(network);
            Activity home = Host.home();
            SettingActivity s = open(home);
            int changed = changeAll(s, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5);
            // all but the ink type and the sensor group, whose only other option is off on these models;
            // the handheld adds the encoder group and its two sliders
            assertEquals(network.contains("MH") ? 30 : 27, changed);
            String edited = values(s);
            tap(s.findViewById(R.id.save));
            Host.waitFor(s::isFinishing);
            assertEquals(edited, values(open(home)));
        }
    }

    @Test
    public void inkTypeChangesOnlyWithTodaysDate() throws Exception {
        Host.setUp("TEK-MHE 0001");
        Activity home = Host.home();
        SettingActivity s = open(home);
        tap(s.findViewById(R.id.b5));
        for (String password : new String[]{"010101", "", DateFormat.format("yyMMdd", new Date()).toString()}) {
            assertTrue(s.print3_ink_status_1.isChecked());
            assertEquals("8.6", s.print3_print_voltage_status_1.getText().toString());
            tap(s.print3_ink_status_2);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.password)).setText(password);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(s.print3_ink_status_2.isChecked());
        assertEquals("10.0", s.print3_print_voltage_status_1.getText().toString());
        tap(s.findViewById(R.id.save));
        Host.waitFor(s::isFinishing);
        assertTrue(SettingActivityTest.<SettingActivity>open(home).print3_ink_status_2.isChecked());
    }

    @Test
    public void defaultsAreLoadedAndSavedAfterConfirmation() throws Exception {
        for (String network : new String[]{"TEK-FHP 0001", "TEK-MHE 0001"}) {
            Host.setUp(network);
            SettingActivity s = open(Host.home());
            String defaults = s.getString(R.string.default_all);
            tap(s.findViewById(R.id.defaults));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.waitFor(s::isFinishing);
            assertEquals(network.contains("MH") ? defaults : defaults.replaceAll("S19[^,]*,", ""), stored());
        }
    }

    @Test
    public void eachGroupIsWrittenBackAsItWasRead() throws Exception {
        // tenths of every kind, speed 1.4 (sent as speed-1), the second direction, voltage and pulse rows
        String setting = "S01-1-07,S02-1,S03-1,S04-1,S05-1,S06-0,S07-0,S08-00.4,S09-0-1-02.3-45.6-99.9,S10-2,S11-1,"
                + "S12-3,S13-1,S14-1-42,S15-1,S16-4,S17-5,S18-1-09-07.7,";
        for (String network : new String[]{"TEK-FHP 0001", "TEK-MHES 0001"}) {
            String sent = network.contains("MH") ? setting + "S19-0-37-12.3," : setting;
            Host.setUp(network);
            Activity home = Host.home();
            store(sent);
            SettingActivity s = open(home);
            tap(s.findViewById(R.id.save));
            Host.waitFor(s::isFinishing);
            assertEquals(sent, stored());
        }
    }

    @Test
    public void aMissingGroupShowsItsErrorAndTheRestLoads() throws Exception {
        Host.setUp("TEK-MHE 0001");
        Activity home = Host.home();
        // no S10 (darkness) and no S19 (encoder)
        store("S01-0-05,S02-1,S03-0,S04-0,S05-0,S06-1,S07-1,S08-04.0,S09-1-0-01.0-01.0-01.0,S11-1,S12-0,S13-0,"
                + "S14-0-05,S15-0,S16-2,S17-2,S18-0-01-01.0,");
        SettingActivity s = open(home);
        Host.waitFor(() -> Host.screen(s).contains(s.getString(R.string.error_printer_encoder_status)));
        assertTrue(((RadioButton) s.language_status.getChildAt(1)).isChecked());
        assertTrue(((RadioButton) s.print2_head_status.getChildAt(1)).isChecked());
        assertEquals(-1, s.print2_darkness_status.getCheckedRadioButtonId());
        // the ink type stays behind its password
        tap(s.findViewById(R.id.b5));
        tap(s.print3_ink_status_2);
        assertFalse(s.print3_ink_status_2.isChecked());
    }

    /** Opens the settings screen from the home screen as a user does, once the printer's reply is in. */
    static <A extends BaseActivity> A open(Activity home) {
        tap(home.findViewById(R.id.tanzimat));
        A screen = Host.next();
        Host.waitFor(() -> !screen.isLoading);
        return screen;
    }

    /** A finger's tap: down, then up. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens each tab and changes every shown, enabled slider (by one step, on its plus button) and radio
     * group (to its next enabled option), the ink type aside; sliders once before the groups and once
     * after, as some groups enable sliders and others disable them. Returns how many widgets changed.
     */
    static int changeAll(BaseActivity s, int... tabs) {
        Set<View> changed = new HashSet<>();
        for (int tab : tabs) {
            tap(s.findViewById(tab));
            for (Class<?> kind : new Class<?>[]{Csl.class, RadioGroup.class, Csl.class}) {
                for (View v : widgets(s.findViewById(R.id.holder), new ArrayList<>())) {
                    if (!kind.isInstance(v) || !v.isShown() || !v.isEnabled() || v.getId() == R.id.print3_ink_status
                            || !changed.add(v)) {
                        continue;
                    }
                    String before = value(v);
                    if (v instanceof Csl) {
                        Csl csl = (Csl) v;
                        float expected = csl.getProgressReal() + csl.getStep();
                        tap(csl.findViewById(R.id.rb));
                        assertEquals(expected, csl.getProgressReal(), 0.001);
                    } else {
                        // the next option a user can pick; a group with none left (a model's fixed sensor) is left out
                        RadioGroup group = (RadioGroup) v;
                        int checked = Integer.parseInt(before), n = group.getChildCount();
                        for (int i = 1; i < n && before.equals(value(v)); i++) {
                            tap(group.getChildAt((checked + i + n) % n));
                        }
                        if (before.equals(value(v))) {
                            changed.remove(v);
                        }
                    }
                }
            }
        }
        return changed.size();
    }

    /** The radio groups and sliders under a view, in layout order. */
    static List<View> widgets(View view, List<View> out) {
        if (view instanceof RadioGroup || view instanceof Csl) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                widgets(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** A radio group's checked option (-1 for none) or a slider's value. */
    static String value(View v) {
        if (v instanceof Csl) {
            return String.valueOf(Math.round(((Csl) v).getProgressReal() * 10) / 10f);
        }
        RadioGroup group = (RadioGroup) v;
        return String.valueOf(group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId())));
    }

    /** Every widget's value, in layout order. */
    static String values(BaseActivity s) {
        StringBuilder out = new StringBuilder();
        for (View v : widgets(s.findViewById(R.id.holder), new ArrayList<>())) {
            out.append(out.length() == 0 ? "" : " ").append(value(v));
        }
        return out.toString();
    }

    /** The settings string the printer holds, read through the app's engine (COM30 R). */
    static String stored() {
        return Host.send(new CommandReadSetting()).getStringData();
    }

    /** Gives the printer a settings string through the app's engine (COM30 W). */
    static void store(String setting) {
        CommandWriteSetting write = new CommandWriteSetting();
        write.setSetting(setting);
        Host.send(write);
    }
}

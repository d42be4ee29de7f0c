/*
 * Shows and edits a device's printing configuration. On start it sends a read command, splits the
 * reply into numbered sections and pushes each part into radio groups and sliders. On save it
 * reads the widgets back into the same text format and sends a write command. Each entry looks
 * like S09-1-0-02.5-01.0-00.3: the two digits after S pick the section and dash-separated parts
 * follow; setS* methods parse entries and getS* methods build them. The device family, taken from
 * the Wi-Fi network name, is kept in mode and decides which sensor group, encoder section and
 * controls apply. updateUi refreshes controls that depend on other choices.
 */
package com.selsatra.editor.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.editor.R;
import com.selsatra.editor.callbacks.DataCallback;
import com.selsatra.editor.network.CommandReadSetting;
import com.selsatra.editor.network.CommandWriteSetting;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.network.Result;
import com.selsatra.editor.uc.Csl;

import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SettingActivity extends BaseActivity {
    /**
     * Each group's checked child position is the value sent for its section, so the order of
     * children in the layout is part of the setting format.
     */
    RadioGroup screen_timeout_status, language_status, counter_status, filedist_status, auto_prepare_status, key_beep_status, print_beep_status;
    /**
     * Direction, voltage and pulse each use two groups that together form one choice; the second
     * group's positions continue after the first group's (offset 2 for direction, 3 for voltage
     * and pulse).
     */
    RadioGroup print1_setting_sensor_status, print1_setting_mode_status, print2_darkness_status, print2_head_status,
            print2_direction_status1, print2_direction_status2, print2_vertical_line_status, print3_ink_status,
            print3_print_voltage_status1, print3_print_voltage_status2, print3_puls_status1, print3_puls_status2,
            print3_auto_repeat_status, print1_encoder_status;
    /**
     * Individual buttons are kept so the cross-group listeners and the ink password gate can be
     * attached to them one by one.
     */
    RadioButton print2_direction_status_1, print2_direction_status_2, print2_direction_status_3, print2_direction_status_4, print3_ink_status_1, print3_ink_status_2,
            print3_print_voltage_status_1, print3_print_voltage_status_2, print3_print_voltage_status_3, print3_print_voltage_status_4,
            print3_print_voltage_status_5, print3_print_voltage_status_6, print3_puls_status_1, print3_puls_status_2, print3_puls_status_3,
            print3_puls_status_4, print3_puls_status_5, print3_puls_status_6, print1_encoder_status_1, print1_encoder_status_2;
    RadioGroup print2_sensor_type_status, print2m_sensor_type_status;
    TextView print2_sensor_type_status_tex1, print2_sensor_type_status_tex2, sendor_alaram;
    /**
     * Slider-like controls read with getProgressReal or getText and set with setProgress; several
     * hold one-decimal values built from two setting parts.
     */
    Csl screen_timeout_val, print2_vertical_line_status_count, print3_auto_repeat_status_count,
            print3_auto_repeat_delay, print1_encoder_status_diameter, print1_encoder_status_puls, print1_print_speed, print1_delay_status, print1_after_delay_status, print1_speed_delay_status;
    FrameLayout g1, g2, g3, g4, g5;
    Button b1, b2, b3, b4, b5;
    ConstraintLayout holder;
    LinearLayout print1_encoder_holder, print1_encoder_holder_diameter;
    /**
     * Captured in onCreate before any tab is highlighted, so closeAll can restore the
     * unhighlighted look on every tab button.
     */
    Drawable defaultTabBackground;

    /**
     * LASER is also the fallback when the network name does not identify one of the other
     * families.
     */
    enum ModeEnum {
        STATIC_DEVICE, HANDHELD_E, HANDHELD_S, LASER
    }

    ;

    /**
     * Stays null until init_state recognises the device; read by the listeners, by loadSetting, by
     * the section 13 methods and by save.
     */
    private ModeEnum mode;


    /**
     * A RadioGroup only keeps its own children exclusive, so when any of the four direction
     * buttons is checked both groups are cleared and the tapped button checked again, leaving one
     * direction across both groups.
     */
    private CompoundButton.OnCheckedChangeListener directionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // clearCheck reports the other buttons as unchecked; ignoring those calls keeps only
            // the newly chosen button acting.
            if (isChecked) {
                print2_direction_status1.clearCheck();
                print2_direction_status2.clearCheck();
                compoundButton.setChecked(true);
            }
        }

    };

    /**
     * Same cross-group exclusivity as directionListener, applied to the six voltage buttons split
     * over two groups.
     */
    private CompoundButton.OnCheckedChangeListener voltageListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                print3_print_voltage_status1.clearCheck();
                print3_print_voltage_status2.clearCheck();
                compoundButton.setChecked(true);
            }
        }

    };

    /**
     * Same cross-group exclusivity as directionListener, applied to the six pulse buttons split
     * over two groups.
     */
    private CompoundButton.OnCheckedChangeListener pulseListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                print3_puls_status1.clearCheck();
                print3_puls_status2.clearCheck();
                compoundButton.setChecked(true);
            }
        }

    };

    /**
     * Print speed cannot be set on a handheld device while the first encoder option is checked; a
     * static device always allows it, and laser or unknown mode leaves the slider untouched.
     */
    private CompoundButton.OnCheckedChangeListener encoderListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // setS19_1 repeats this logic after loading, since setting the group from the reply
            // should leave the slider in the same state a user tap would.
            switch (mode) {
                case HANDHELD_E:
                case HANDHELD_S:
                    if (print1_encoder_status_1.isChecked())
                        print1_print_speed.setEnabled(false);
                    else
                        print1_print_speed.setEnabled(true);
                    break;
                case STATIC_DEVICE:
                    print1_print_speed.setEnabled(true);
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A model containing "LD" gets the laser layout; a null model falls back to the standard
        // layout.
        if (Engine.get().getModel() == null || !Engine.get().getModel().contains("LD"))
            setContentView(R.layout.activity_settings);
        else
            setContentView(R.layout.activity_settings_laser);
        // Runs before the background is captured, so the value saved is b2's state after the read
        // request has started.
        init_state();

        defaultTabBackground = b2.getBackground();
    }


    /**
     * Starts reading settings, then works out the device family from the connected Wi-Fi name and
     * adapts the visible controls to it.
     */
    private void init_state() {
        loading(true);
        loadList();

        // The model code is taken from the network name after its first five characters up to the
        // first space; for example a name "ABCDEMH12E X" gives spaceIndex 10 and model "MH12E", a
        // handheld ending in E.
        String ssid = Engine.get().getWifi().getConnectionInfo().getSSID().toUpperCase(Locale.ROOT);
        int spaceIndex = ssid.indexOf(" ");
        // Names whose first space is before position 5 leave mode unset and return before any
        // listener is attached.
        if (spaceIndex < 5)
            return;
        String model = (ssid + "  ");
        model = model.substring(5, spaceIndex);
        // FH means static; MH ending in E means HANDHELD_E and MH ending in ES means HANDHELD_S
        // (ES does not end in E, so the two tests do not overlap); anything else leaves mode null.
        if (model.contains("FH"))
            mode = ModeEnum.STATIC_DEVICE;
        else if (model.contains("MH"))
            if (model.endsWith("E"))
                mode = ModeEnum.HANDHELD_E;
            else if (model.endsWith("ES"))
                mode = ModeEnum.HANDHELD_S;
        // Unknown or laser devices get none of the per-family adjustments below and no cross-group
        // listeners.
        if (mode == null || mode == ModeEnum.LASER) {
            mode = ModeEnum.LASER;
            return;
        }
        // Static and HANDHELD_E lock the first two sensor options while HANDHELD_S allows them;
        // static shows the plain sensor group and hides the encoder options, handhelds show the
        // wide sensor group and allow the encoder, and only HANDHELD_E shows the sensor alarm
        // text.
        switch (mode) {
            case STATIC_DEVICE:
                print1_setting_sensor_status.getChildAt(0).setEnabled(false);
                print1_setting_sensor_status.getChildAt(1).setEnabled(false);
                print2_sensor_type_status.setVisibility(View.VISIBLE);
                print2m_sensor_type_status.setVisibility(View.GONE);
                print2_sensor_type_status_tex1.setVisibility(View.VISIBLE);
                print2_sensor_type_status_tex2.setVisibility(View.GONE);
                sendor_alaram.setVisibility(View.GONE);
                print1_encoder_status.getChildAt(0).setEnabled(false);
                print1_encoder_status.getChildAt(1).setEnabled(false);
                break;
            case HANDHELD_E:
                print1_setting_sensor_status.getChildAt(0).setEnabled(false);
                print1_setting_sensor_status.getChildAt(1).setEnabled(false);
                print2_sensor_type_status.setVisibility(View.GONE);
                print2m_sensor_type_status.setVisibility(View.VISIBLE);
                print2_sensor_type_status_tex1.setVisibility(View.GONE);
                print2_sensor_type_status_tex2.setVisibility(View.VISIBLE);
                sendor_alaram.setVisibility(View.VISIBLE);
                print1_encoder_status.getChildAt(0).setEnabled(true);
                print1_encoder_status.getChildAt(1).setEnabled(true);
                break;
            case HANDHELD_S:
                print1_setting_sensor_status.getChildAt(0).setEnabled(true);
                print1_setting_sensor_status.getChildAt(1).setEnabled(true);
                print2_sensor_type_status.setVisibility(View.GONE);
                print2m_sensor_type_status.setVisibility(View.VISIBLE);
                print2_sensor_type_status_tex1.setVisibility(View.GONE);
                print2_sensor_type_status_tex2.setVisibility(View.VISIBLE);
                print1_encoder_status.getChildAt(0).setEnabled(true);
                print1_encoder_status.getChildAt(1).setEnabled(true);
                sendor_alaram.setVisibility(View.GONE);
                break;
        }
        print2_direction_status_1.setOnCheckedChangeListener(directionListener);
        print2_direction_status_2.setOnCheckedChangeListener(directionListener);
        print2_direction_status_3.setOnCheckedChangeListener(directionListener);
        print2_direction_status_4.setOnCheckedChangeListener(directionListener);
        print3_print_voltage_status_1.setOnCheckedChangeListener(voltageListener);
        print3_print_voltage_status_2.setOnCheckedChangeListener(voltageListener);
        print3_print_voltage_status_3.setOnCheckedChangeListener(voltageListener);
        print3_print_voltage_status_4.setOnCheckedChangeListener(voltageListener);
        print3_print_voltage_status_5.setOnCheckedChangeListener(voltageListener);
        print3_print_voltage_status_6.setOnCheckedChangeListener(voltageListener);
        print3_puls_status_1.setOnCheckedChangeListener(pulseListener);
        print3_puls_status_2.setOnCheckedChangeListener(pulseListener);
        print3_puls_status_3.setOnCheckedChangeListener(pulseListener);
        print3_puls_status_4.setOnCheckedChangeListener(pulseListener);
        print3_puls_status_5.setOnCheckedChangeListener(pulseListener);
        print3_puls_status_6.setOnCheckedChangeListener(pulseListener);

        // Only the first encoder button gets the listener; since the group is exclusive, its own
        // change event also fires when the user picks the other option.
        print1_encoder_status_1.setOnCheckedChangeListener(encoderListener);
    }

    /**
     * Requests the current settings and fills the screen from the reply; the holder stays
     * invisible until a successful reply so half-filled controls are not shown.
     */
    private void loadList() {

        CommandReadSetting command = new CommandReadSetting();
        loading(true);
        holder.setVisibility(View.INVISIBLE);
        Engine.get().sendCommand(command, new DataCallback() {
            @Override
            public void act(Result result) {
                // Any non-success hides the form and offers a retry; only a lost connection also
                // shows an error dialog.
                if (result.getResult() != Result.EnumResult.Success) {
                    if (result.getResult() == Result.EnumResult.NoConnection) {
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }
                    holder.setVisibility(View.INVISIBLE);
                    retry(true);
                    return;
                } else {
                    // loadSetting reads mode, so mode must already be set when this reply is
                    // handled; an unexpected exception while filling closes the screen.
                    try {
                        holder.setVisibility(View.VISIBLE);
                        loadSetting(result.getStringData());
                    } catch (Exception e) {
                        loading(false);
                        finish();
                    }
                }
                loading(false);
            }
        });
    }

    /**
     * Fills every control from a settings string; used for the device reply and, on reset, for the
     * default string resource. Each section has its own try so one malformed or missing section
     * only raises its own alert and the rest still load.
     */
    private void loadSetting(String result) {

        try {
            setS1_1(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_screen_timeout));
        }

        try {
            setS1_2(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_screen_timeout));
            // Numeric sliders that fail to load are reset to a default from string resources, so a
            // later save sends a usable value instead of whatever was on the slider.
            screen_timeout_val.setProgress(Integer.parseInt(getString(R.string.default_timeout)));
        }

        try {
            setS2(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_language));
        }

        try {
            setS3(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_counter));
        }

        try {
            setS4(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_fieled));
        }

        try {
            setS5(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_auto_prepare_status));
        }
        try {
            setS6(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_key_beep));
        }
        try {
            setS7(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_beep));
        }
        try {
            setS8(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_speed));
            print1_print_speed.setProgress(Float.parseFloat(getString(R.string.default_speed)));
        }
        try {
            setS9_1(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_part9));
        }
        try {
            setS9_2(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_part9));
        }
        try {
            setS9_3(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_part9));
            print1_delay_status.setProgress(Float.parseFloat(getString(R.string.defaylt_p9_3)));
        }
        try {
            setS9_4(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_part9));
            print1_after_delay_status.setProgress(Float.parseFloat(getString(R.string.defaylt_p9_4)));
        }
        try {
            setS9_5(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_part9));
            print1_speed_delay_status.setProgress(Float.parseFloat(getString(R.string.defaylt_p9_5)));
        }
        try {
            setS10(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_darkness));
        }
        try {
            setS11(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_head));
        }
        try {
            setS12(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_direction));
        }
        try {
            // The static device reads the plain sensor group and the handhelds read the wide one,
            // so the error text names the group that was used.
            setS13(result);
        } catch (Exception e) {
            if (mode == ModeEnum.STATIC_DEVICE)
                alertError(getString(R.string.error), getString(R.string.error_printer_sensor));
            else
                alertError(getString(R.string.error), getString(R.string.error_printer_sensor_wide));
        }
        try {
            setS14_1(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_vertical_line));
        }
        try {
            setS14_2(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_vertical_line));
            print2_vertical_line_status_count.setProgress(Integer.parseInt(getString(R.string.defaylt_vertical_line)));
        }
        try {
            setS15(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_ink_status));
        }
        try {
            setS16(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_voltage));
        }
        try {
            setS17(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_puls_status));
        }
        try {
            setS18_1(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_repeat_status));
        }
        try {
            setS18_2(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_repeat_status));
            print3_auto_repeat_status_count.setProgress(Integer.parseInt(getString(R.string.defaylt_auto_repeat_status_count)));
        }
        try {
            setS18_3(result);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_printer_repeat_status));
            print3_auto_repeat_delay.setProgress(Float.parseFloat(getString(R.string.defaylt_auto_repeat_delay)));
        }
        // Section 19 is only parsed for handhelds; other families hide the encoder rows entirely,
        // matching save, which only sends section 19 for handhelds.
        if (mode == ModeEnum.HANDHELD_E || mode == ModeEnum.HANDHELD_S) {
            try {
                setS19_1(result);
            } catch (Exception e) {
                alertError(getString(R.string.error), getString(R.string.error_printer_encoder_status));
            }
            try {
                setS19_2(result);
            } catch (Exception e) {
                alertError(getString(R.string.error), getString(R.string.error_printer_encoder_status));
            }
            try {
                setS19_3(result);
            } catch (Exception e) {
                alertError(getString(R.string.error), getString(R.string.error_printer_encoder_status));
            }
        } else {
            print1_encoder_holder.setVisibility(View.GONE);
            print1_encoder_holder_diameter.setVisibility(View.GONE);
        }


        // Voltage labels and slider enabling depend on the values just loaded, so this runs after
        // every section is set.
        updateUi();


        // Consuming ACTION_DOWN stops the ink button from checking itself; it becomes checked only
        // through the password dialog in doIfPassOk. Other actions return false and pass through.
        print3_ink_status_2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    doIfPassOk(view);
                    return true;
                }else
                    return false;
            }
        });





        print3_ink_status_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    doIfPassOk(view);
                    return true;
                }else
                    return false;
            }
        });

    }

    /**
     * Asks for a password before an ink option can be chosen; the tapped button is checked only
     * when the trimmed entry equals the current date formatted as yyMMdd.
     */
    private void doIfPassOk(View v) {
        View partial_password_setting =
                View.inflate(this, R.layout.partial_password_setting, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText pass = partial_password_setting.findViewById(R.id.password);
        builder.setView(partial_password_setting);
        builder.setPositiveButton("تایید",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String passed = pass.getText().toString();
                        // A blank entry just closes the dialog without comparing.
                        if (passed.trim().equals("")) {
                            dialog.cancel();
                            return;
                        }
                        String todayPass = DateFormat.format("yyMMdd", new Date()).toString();
                        if (passed.trim().equals(todayPass)) {
                            ((RadioButton) v).setChecked(true);
                            // Ink choice changes the voltage labels, so they are rebuilt right
                            // after the button is checked.
                            updateUi();
                        }
                        // A wrong password also just closes the dialog, leaving the previous ink
                        // choice checked.
                        dialog.cancel();
                    }
                });


        // The negative button only closes the dialog.
        builder.setNegativeButton("انصراف",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Part 1 of section 1 is the child position to check; a position outside the group makes
     * getChildAt return null and the resulting exception is handled in loadSetting.
     */
    private void setS1_1(String result) {
        screen_timeout_status.check(screen_timeout_status.getChildAt(getSettingPartAsInt(result, 1, 1)).getId());
    }

    private void setS1_2(String result) {
        screen_timeout_val.setProgress(getSettingPartAsInt(result, 1, 2));
    }

    /**
     * Part 1 of section 9 picks the sensor option; section 9 is laid out as sensor, mode, then
     * three delays of two parts each.
     */
    private void setS9_1(String result) throws Exception {
        print1_setting_sensor_status.check(print1_setting_sensor_status.getChildAt(getSettingPartAsInt(result, 9, 1)).getId());
    }

    private void setS9_2(String result) throws Exception {
        print1_setting_mode_status.check(print1_setting_mode_status.getChildAt(getSettingPartAsInt(result, 9, 2)).getId());
    }

    /**
     * Parts 3 and 4 form one value with one decimal: "02" and "5" give 2 + 5/10 = 2.5. Any failure
     * is turned into a plain Exception so loadSetting applies the default.
     */
    private void setS9_3(String result) throws Exception {
        try {
            float v = Integer.parseInt(getSettingPartAsString(result, 9, 3)) + Integer.parseInt(getSettingPartAsString(result, 9, 4)) / 10f;
            print1_delay_status.setProgress(v);
        } catch (Exception ignored) {
            throw new Exception("1");
        }
    }

    /**
     * Parts 5 and 6 form the after-delay value in the same whole.tenths way as setS9_3.
     */
    private void setS9_4(String result) throws Exception {
        try {
            float v = Integer.parseInt(getSettingPartAsString(result, 9, 5)) + Integer.parseInt(getSettingPartAsString(result, 9, 6)) / 10f;
            print1_after_delay_status.setProgress(v);
        } catch (Exception ignored) {
            throw new Exception("2");
        }
    }

    /**
     * Parts 7 and 8 form the speed-delay value in the same whole.tenths way as setS9_3.
     */
    private void setS9_5(String result) throws Exception {
        try {
            float v = Integer.parseInt(getSettingPartAsString(result, 9, 7)) + Integer.parseInt(getSettingPartAsString(result, 9, 8)) / 10f;
            print1_speed_delay_status.setProgress(v);
        } catch (Exception ignored) {
            throw new Exception("3");
        }
    }

    private void setS14_1(String result) {
        print2_vertical_line_status.check(print2_vertical_line_status.getChildAt(getSettingPartAsInt(result, 14, 1)).getId());
    }

    /**
     * The count is written as two digits by getS14, so "05" parses to 5.0 here.
     */
    private void setS14_2(String result) {
        print2_vertical_line_status_count.setProgress(Float.parseFloat(getSettingPartAsString(result, 14, 2)));
    }

    private void setS18_1(String result) {
        print3_auto_repeat_status.check(print3_auto_repeat_status.getChildAt(getSettingPartAsInt(result, 18, 1)).getId());
    }

    /**
     * The stored flag is inverted relative to the child position: 1 checks child 0 and 0 checks
     * child 1; getS19 applies the same 1 - index.
     */
    private void setS19_1(String result) {
        print1_encoder_status.check(print1_encoder_status.getChildAt(1 - getSettingPartAsInt(result, 19, 1)).getId());

        switch (mode) {
            case HANDHELD_E:
            case HANDHELD_S:
                if (print1_encoder_status_1.isChecked())
                    print1_print_speed.setEnabled(false);
                else
                    print1_print_speed.setEnabled(true);
                break;
            case STATIC_DEVICE:
                print1_print_speed.setEnabled(true);
                break;
        }
    }

    /**
     * Part 2 of section 18 is the two-digit repeat count.
     */
    private void setS18_2(String result) {
        print3_auto_repeat_status_count.setProgress(Float.parseFloat(getSettingPartAsString(result, 18, 2)));
    }

    private void setS19_2(String result) {
        print1_encoder_status_diameter.setProgress(Float.parseFloat(getSettingPartAsString(result, 19, 2)));
    }

    /**
     * Parts 3 and 4 of section 18 form the repeat delay, as in setS9_3.
     */
    private void setS18_3(String result) {
        float v = Integer.parseInt(getSettingPartAsString(result, 18, 3)) + Integer.parseInt(getSettingPartAsString(result, 18, 4)) / 10f;
        print3_auto_repeat_delay.setProgress(v);
    }

    /**
     * Parts 3 and 4 of section 19 form the encoder pulse value, as in setS9_3; part 2 is the
     * diameter.
     */
    private void setS19_3(String result) {
        float v = Integer.parseInt(getSettingPartAsString(result, 19, 3)) + Integer.parseInt(getSettingPartAsString(result, 19, 4)) / 10f;
        print1_encoder_status_puls.setProgress(v);
    }

    /**
     * Parts are numbered from 1; a missing section yields "" whose only part fails to parse, and a
     * missing part throws an index exception, both left to the caller.
     */
    private int getSettingPartAsInt(String set, int setNo, int partNo) {
        return Integer.parseInt(getSetNo(set, setNo).split("-")[partNo - 1]);
    }

    private String getSettingPartAsString(String set, int setNo, int partNo) {
        return getSetNo(set, setNo).split("-")[partNo - 1];
    }

    private boolean getSettingPartAsBool(String set, int setNo, int partNo) {
        return getSetNo(set, setNo).split("-")[partNo - 1].charAt(0) == '1';
    }

    /**
     * Finds the entry whose first three characters, with S removed, give setNo, and returns its
     * parts with every dot turned into a dash so decimals split like other parts. "S09-1-0-02.5"
     * gives "1-0-02-5". Returns "" when no entry matches.
     */
    private String getSetNo(String set, int setNo) {
        String[] parts = set.split(",");
        for (int i = 0; i < parts.length; i++)
            if (Integer.parseInt(parts[i].substring(0, 3).replaceAll("S", "")) == setNo)
                return parts[i].substring(4).replaceAll("\\.", "-");
        return "";
    }

    /**
     * Retrying re-runs the whole setup, sending a new read and attaching the listeners again.
     */
    @Override
    public void retryClicked() {
        super.retryClicked();
        init_state();
    }

    /**
     * Builds one entry: the first argument must be an integer section number written as two digits
     * after S, the rest are appended as text with dashes between. concatParts(1, 2, "05") gives
     * "S01-2-05".
     */
    private String concatParts(Object... objects) {
        int i = 0;
        String result = "";
        for (Object obj : objects) {
            if (i == 0)
                result += "S" + String.format(Locale.US, "%02d", obj) + "-";
            else
                result += obj + "-";
            i++;
        }

        // The loop leaves a dash after the last part, which is cut here.
        if (result.endsWith("-"))
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Writes whole and tenths as "NN.D": (3, 5) gives "03.5"; the minor part is expected to be a
     * single digit.
     */
    private String makeDecimalNumbers(int major, int minor) {
        return String.format(Locale.US, "%02d", major) + "." + minor;
    }

    /**
     * Returns the position among all children of the group, so any non-button children in the
     * layout also count toward the value. Throws when no checked child is found, which the getS*
     * methods report as a read error.
     */
    private int selectedIndex(RadioGroup group) throws Exception {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getCheckedRadioButtonId() == group.getChildAt(i).getId()) {
                return i;
            }
        }
        throw new Exception("NO OPTION SELECTED");
    }

    /**
     * Section 1 holds the timeout mode and the timeout value truncated to an int and written as
     * two digits.
     */
    private String getS1() throws Exception {
        try {
            return concatParts(1, selectedIndex(screen_timeout_status), String.format(Locale.US, "%02d", (int) screen_timeout_val.getProgressReal()));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_screen_timeout));
            throw e;
        }
    }

    private String getS2() throws Exception {
        try {
            return concatParts(2, selectedIndex(language_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_language_status));
            throw e;
        }
    }

    private void setS2(String result) {
        language_status.check(language_status.getChildAt(getSettingPartAsInt(result, 2, 1)).getId());
    }

    private String getS3() throws Exception {
        try {
            return concatParts(3, selectedIndex(counter_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_counter_status));
            throw e;
        }
    }

    private void setS3(String result) {
        counter_status.check(counter_status.getChildAt(getSettingPartAsInt(result, 3, 1)).getId());
    }

    private String getS4() throws Exception {
        try {
            return concatParts(4, selectedIndex(filedist_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_filedist_status));
            throw e;
        }
    }

    private void setS4(String result) {
        filedist_status.check(filedist_status.getChildAt(getSettingPartAsInt(result, 4, 1)).getId());
    }

    private String getS5() throws Exception {
        try {
            return concatParts(5, selectedIndex(auto_prepare_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_auto_prepare_status));
            throw e;
        }
    }

    private void setS5(String result) {
        auto_prepare_status.check(auto_prepare_status.getChildAt(getSettingPartAsInt(result, 5, 1)).getId());
    }

    private String getS6() throws Exception {
        try {
            return concatParts(6, selectedIndex(key_beep_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_key_beep_status));
            throw e;
        }
    }

    private void setS6(String result) {
        key_beep_status.check(key_beep_status.getChildAt(getSettingPartAsInt(result, 6, 1)).getId());
    }

    private String getS7() throws Exception {
        try {
            return concatParts(7, selectedIndex(print_beep_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_print_beep_status));
            throw e;
        }
    }

    private void setS7(String result) {
        print_beep_status.check(print_beep_status.getChildAt(getSettingPartAsInt(result, 7, 1)).getId());
    }

    /**
     * The slider is stored minus one on the device: a speed of 2.5 is sent as "01.5", and setS8
     * adds the one back.
     */
    private String getS8() {
        int[] parts = getParts(print1_print_speed.getProgressReal() - 1);
        return concatParts(8, makeDecimalNumbers(parts[0], parts[1]));
    }

    private void setS8(String result) {
        // "01" and "5" give 1 + 1 + 0.5 = 2.5, the inverse of getS8.
        float v = 1 + Integer.parseInt(getSettingPartAsString(result, 8, 1)) + Integer.parseInt(getSettingPartAsString(result, 8, 2)) / 10f;

        print1_print_speed.setProgress(v);

    }

    /**
     * Splits a value into whole and tenths by formatting it with one decimal in US locale, which
     * also rounds: 2.46 becomes "2.5" and gives {2, 5}.
     */
    private int[] getParts(float value) {
        int[] parts = new int[2];
        String text = String.format(Locale.US, "%.1f", value);
        int idx = text.indexOf(".");
        parts[0] = Integer.parseInt(text.substring(0, idx));
        if (idx != -1)
            parts[1] = Integer.parseInt(text.substring(idx + 1, idx + 2));
        else
            parts[1] = 0;
        return parts;
    }

    /**
     * Builds section 9 as sensor index, mode index and three delays, matching the eight parts
     * setS9_1 to setS9_5 read back.
     */
    private String getS9() throws Exception {
        int[] parts = getParts(print1_delay_status.getProgressReal());
        int[] parts1 = getParts(print1_after_delay_status.getProgressReal());
        int[] parts2 = getParts(print1_speed_delay_status.getProgressReal());

        int sensorIndex, modeIndex;
        try {
            sensorIndex = selectedIndex(print1_setting_sensor_status);
        } catch (Exception e) {
            e.printStackTrace();
            alertError(getString(R.string.error), getString(R.string.error_read_print_sensor));
            throw e;
        }
        try {
            modeIndex = selectedIndex(print1_setting_mode_status);
        } catch (Exception e) {
            e.printStackTrace();
            alertError(getString(R.string.error), getString(R.string.error_read_mode_status));
            throw e;
        }

        return concatParts(9, sensorIndex, modeIndex,
                makeDecimalNumbers(parts[0], parts[1]), makeDecimalNumbers(parts1[0], parts1[1]), makeDecimalNumbers(parts2[0], parts2[1]));
    }

    private String getS10() throws Exception {
        try {
            return concatParts(10, selectedIndex(print2_darkness_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_darkness_status));
            throw e;
        }
    }

    private void setS10(String result) {
        print2_darkness_status.check(print2_darkness_status.getChildAt(getSettingPartAsInt(result, 10, 1)).getId());
    }

    private String getS11() throws Exception {
        try {
            return concatParts(11, selectedIndex(print2_head_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_head_status));
            throw e;
        }
    }

    private void setS11(String result) {
        print2_head_status.check(print2_head_status.getChildAt(getSettingPartAsInt(result, 11, 1)).getId());
    }

    /**
     * Direction is one value spread over two groups; a missing selection in one group is expected,
     * so only both being empty is an error.
     */
    private String getS12() throws Exception {
        int firstIndex = -1, secondIndex = -1;
        try {

            firstIndex = selectedIndex(print2_direction_status1);
        } catch (Exception ignored) {
        }
        try {
            secondIndex = selectedIndex(print2_direction_status2);
        } catch (Exception ignored) {
        }

        if (firstIndex == -1 && secondIndex == -1) {
            alertError(getString(R.string.error), getString(R.string.error_read_direction_status1));
            throw new Exception("VALUE ERROR");
        }
        // The second group's positions follow the first group's two: its child 1 is sent as 3.
        if (firstIndex != -1)
            return concatParts(12, firstIndex);
        else
            return concatParts(12, secondIndex + 2);
    }

    /**
     * Inverse of getS12: values below 2 check the first group, others check child idx - 2 of the
     * second. Both groups are cleared first so only one direction stays checked.
     */
    private void setS12(String result) {
        int idx = getSettingPartAsInt(result, 12, 1);

        this.print2_direction_status1.clearCheck();
        this.print2_direction_status2.clearCheck();

        if (idx < 2)
            print2_direction_status1.check(this.print2_direction_status1.getChildAt(idx).getId());
        else
            print2_direction_status2.check(this.print2_direction_status2.getChildAt(idx - 2).getId());
    }

    /**
     * The static device stores its sensor type from the plain group; every other mode uses the
     * wide group, matching which group init_state makes visible.
     */
    private String getS13() throws Exception {
        if (mode == ModeEnum.STATIC_DEVICE)
            try {
                return concatParts(13, selectedIndex(print2_sensor_type_status));
            } catch (Exception e) {
                alertError(getString(R.string.error), getString(R.string.error_read_sensor_type_status));
                throw e;
            }
        else
            try {
                return concatParts(13, selectedIndex(print2m_sensor_type_status));
            } catch (Exception e) {
                alertError(getString(R.string.error), getString(R.string.error_read_sensor_type_wide_status));
                throw e;
            }
    }

    private void setS13(String result) {
        if (mode == ModeEnum.STATIC_DEVICE)
            print2_sensor_type_status.check(print2_sensor_type_status.getChildAt(getSettingPartAsInt(result, 13, 1)).getId());
        else
            print2m_sensor_type_status.check(print2m_sensor_type_status.getChildAt(getSettingPartAsInt(result, 13, 1)).getId());
    }

    /**
     * Section 14 holds the vertical line on/off index and its count, read from the control's text
     * and written as two digits; non-numeric text fails the parse and aborts save.
     */
    private String getS14() throws Exception {
        try {
            return concatParts(14, selectedIndex(print2_vertical_line_status),
                    String.format(Locale.US, "%02d", Integer.parseInt(print2_vertical_line_status_count.getText().toString())));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_vertical_line_status));
            throw e;
        }
    }

    private String getS15() throws Exception {
        try {
            return concatParts(15, selectedIndex(print3_ink_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_ink_status));
            throw e;
        }
    }

    private void setS15(String result) {
        print3_ink_status.check(print3_ink_status.getChildAt(getSettingPartAsInt(result, 15, 1)).getId());
    }

    /**
     * Voltage spans two groups of three positions: the second group's child 0 is sent as 3.
     */
    private String getS16() throws Exception {

        int firstIndex = -1, secondIndex = -1;
        try {
            firstIndex = selectedIndex(print3_print_voltage_status1);
        } catch (Exception ignored) {

        }
        try {
            secondIndex = selectedIndex(print3_print_voltage_status2);
        } catch (Exception ignored) {

        }
        // The alert is raised once here and again in the catch, since the thrown exception also
        // passes through it.
        try {
            if (firstIndex == -1 && secondIndex == -1) {
                alertError(getString(R.string.error), getString(R.string.error_read_voltage_status1));
                throw new Exception("VALUE ERROR");
            } else if (firstIndex != -1) {
                return concatParts(16, firstIndex);
            } else {
                return concatParts(16, secondIndex + 3);
            }
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_voltage_status1));
            throw e;
        }
    }

    /**
     * Inverse of getS16: values below 3 check the first group, others check child idx - 3 of the
     * second.
     */
    private void setS16(String result) {
        int idx = getSettingPartAsInt(result, 16, 1);

        this.print3_print_voltage_status1.clearCheck();
        this.print3_print_voltage_status2.clearCheck();

        if (idx < 3)
            print3_print_voltage_status1.check(this.print3_print_voltage_status1.getChildAt(idx).getId());
        else
            print3_print_voltage_status2.check(this.print3_print_voltage_status2.getChildAt(idx - 3).getId());

    }

    /**
     * Pulse spans two groups like voltage, with the second group starting at 3.
     */
    private String getS17() throws Exception {
        int firstIndex = -1, secondIndex = -1;
        try {
            firstIndex = selectedIndex(print3_puls_status1);
        } catch (Exception ignored) {
        }
        try {
            secondIndex = selectedIndex(print3_puls_status2);
        } catch (Exception ignored) {
        }
        try {
            if (firstIndex == -1 && secondIndex == -1) {
                alertError(getString(R.string.error), getString(R.string.error_read_puls_status1));
                throw new Exception("VALUE ERROR");
            } else if (firstIndex != -1) {
                return concatParts(17, firstIndex);
            } else {
                return concatParts(17, secondIndex + 3);
            }
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_puls_status1));
            throw e;
        }
    }

    /**
     * Inverse of getS17, using the same offset of 3.
     */
    private void setS17(String result) {
        int idx = getSettingPartAsInt(result, 17, 1);

        this.print3_puls_status1.clearCheck();
        this.print3_puls_status2.clearCheck();

        if (idx < 3)
            print3_puls_status1.check(this.print3_puls_status1.getChildAt(idx).getId());
        else
            print3_puls_status2.check(this.print3_puls_status2.getChildAt(idx - 3).getId());
    }

    /**
     * Section 18 holds the repeat index, a two-digit count and the delay as "NN.D", the layout
     * setS18_1 to setS18_3 expect.
     */
    private String getS18() throws Exception {
        try {
            int[] parts = getParts(print3_auto_repeat_delay.getProgressReal());
            return concatParts(18, selectedIndex(print3_auto_repeat_status),
                    String.format(Locale.US, "%02d", Integer.parseInt(print3_auto_repeat_status_count.getText().toString())),
                    makeDecimalNumbers(parts[0], parts[1]));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_auto_repeat_status));
            throw e;
        }
    }

    /**
     * Section 19 holds the inverted encoder flag, a two-digit diameter and the pulse as "NN.D".
     */
    private String getS19() throws Exception {
        try {
            int[] parts = getParts(print1_encoder_status_puls.getProgressReal());
            return concatParts(19, 1 - selectedIndex(print1_encoder_status),
                    String.format(Locale.US, "%02d", Integer.parseInt(print1_encoder_status_diameter.getText().toString())),
                    makeDecimalNumbers(parts[0], parts[1]));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_auto_encoder_status));
            throw e;
        }
    }


    /**
     * Collects every section into one comma-separated string and sends it; the screen closes once
     * the device answers, whether or not the write succeeded.
     */
    public void save() {
        CommandWriteSetting command = new CommandWriteSetting();
        String setting = "";
        try {
            // Any getter that throws has already shown its own alert, so the catch below just
            // stops without sending.
            setting = StringUtils.join(new String[]{
                    getS1(),
                    getS2(), // زبان
                    getS3(), // وضعیت کنترکتور
                    getS4(),
                    getS5(), // اجرای خودکار آماده سازی
                    getS6(), // صدای کلید ها
                    getS7(), // صدای پایان چاپ
                    getS8(), // سرعت چاپ
                    getS9(),
                    getS10(), // تیرگی چاپ
                    getS11(),
                    getS12(), // جهت خروج برچسب
                    getS13(),
                    getS14(), // وضعیت و طول خط عمودی
                    getS15(),
                    getS16(), // ولتاژ چاپ
                    getS17(),
                    getS18()
            }, ",") + ",";
            // The encoder section is only sent for handhelds, and like the others it is followed
            // by a comma.
            if (mode == ModeEnum.HANDHELD_S || mode == ModeEnum.HANDHELD_E) {
                setting = setting + getS19() + "," ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        command.setSetting(setting);
        Engine.get().sendCommand(command, new DataCallback() {
            @Override
            public void act(Result result) {
                // A failed write shows a short toast before the screen closes.
                if (result.getResult() != Result.EnumResult.Success)
                    Toast.makeText(SettingActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }


    /**
     * Tab buttons show one frame at a time: closeAll hides all five and resets their buttons
     * before the chosen one is shown and highlighted.
     */
    public void b1_click(View v) {
        closeAll();
        g1.setVisibility(View.VISIBLE);
        b1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    public void b2_click(View v) {
        closeAll();
        g2.setVisibility(View.VISIBLE);
        b2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    public void b3_click(View v) {
        closeAll();
        g3.setVisibility(View.VISIBLE);
        b3.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }


    public void b4_click(View v) {
        closeAll();
        g4.setVisibility(View.VISIBLE);
        b4.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    public void b5_click(View v) {
        closeAll();
        g5.setVisibility(View.VISIBLE);
        b5.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Restores every tab button to the background captured in onCreate.
     */
    private void closeAll() {
        g1.setVisibility(View.GONE);
        g2.setVisibility(View.GONE);
        g3.setVisibility(View.GONE);
        g4.setVisibility(View.GONE);
        g5.setVisibility(View.GONE);
        b1.setBackground(defaultTabBackground);
        b2.setBackground(defaultTabBackground);
        b3.setBackground(defaultTabBackground);
        b4.setBackground(defaultTabBackground);
        b5.setBackground(defaultTabBackground);
    }

    /**
     * Rewrites the voltage labels for the current ink choice and enables or disables sliders whose
     * use depends on another group. With no ink option selected it shows an error and skips the
     * enabling steps.
     */
    private void updateUi() {
        try {
            // Ink option 1 labels voltages from 10.0 in steps of 0.1, any other from 8.6; the
            // second group continues after the first, so its child 0 reads 10.3 or 8.9.
            if (selectedIndex(print3_ink_status) == 1) {
                for (int i = 0; i < print3_print_voltage_status1.getChildCount(); i++) {
                    try {
                        ((RadioButton) print3_print_voltage_status1.getChildAt(i)).setText(String.format(Locale.US, "%.1f", 10 + i / 10f));
                    } catch (Exception ignored) {
                    }
                }
                for (int i = 0; i < print3_print_voltage_status2.getChildCount(); i++) {
                    try {
                        ((RadioButton) print3_print_voltage_status2.getChildAt(i)).setText(String.format(Locale.US, "%.1f", 10 + (i + 3) / 10f));
                    } catch (Exception ignored) {
                    }
                }

            } else {
                for (int i = 0; i < print3_print_voltage_status1.getChildCount(); i++) {
                    try {
                        ((RadioButton) print3_print_voltage_status1.getChildAt(i)).setText(String.format(Locale.US, "%.1f", 8.6 + i / 10f));
                    } catch (Exception ignored) {
                    }
                }
                for (int i = 0; i < print3_print_voltage_status2.getChildCount(); i++) {
                    try {
                        ((RadioButton) print3_print_voltage_status2.getChildAt(i)).setText(String.format(Locale.US, "%.1f", 8.6 + (i + 3) / 10f));
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
            alertError(getString(R.string.error), getString(R.string.error_in_setting));
            return;
        }

        try {
            // Option 0 of each status group switches its related value off, so the slider is
            // disabled.
            screen_timeout_val.setEnabled(selectedIndex(screen_timeout_status) != 0);
        } catch (Exception ignored) {
        }
        try {
            print2_vertical_line_status_count.setEnabled(selectedIndex(print2_vertical_line_status) != 0);
        } catch (Exception ignored) {
        }
        try {
            print3_auto_repeat_status_count.setEnabled(selectedIndex(print3_auto_repeat_status) != 0);
        } catch (Exception ignored) {
        }
        try {
            print3_auto_repeat_delay.setEnabled(selectedIndex(print3_auto_repeat_status) != 0);
        } catch (Exception ignored) {
        }
        try {
            // For the encoder the meaning is reversed: child 1 disables diameter and pulse.
            print1_encoder_status_diameter.setEnabled(selectedIndex(print1_encoder_status) != 1);
            print1_encoder_status_puls.setEnabled(selectedIndex(print1_encoder_status) != 1);
        } catch (Exception ignored) {
        }

    }

    /**
     * Public entry that re-runs the dependency updates after a user change.
     */
    public void change() {
        updateUi();
    }

    /**
     * Resets only the print speed to its default resource value.
     */
    void defaults() {
        {
            print1_print_speed.setProgress(Float.parseFloat(getString(R.string.default_speed)));
        }
    }

    public void defaults_click(View v) {
        confirmReset(v);
    }

    /**
     * On confirmation, loads the default settings string from resources through the same parser as
     * a device reply, then saves it to the device, which closes the screen once the device
     * answers.
     */
    private void confirmReset(View v) {
        View partial_confirm_reset_setting =
                View.inflate(this, R.layout.partial_confirm_reset_setting, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(partial_confirm_reset_setting);
        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadSetting(getString(R.string.default_all));
                save();
                dialog.cancel();
            }
        });


        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}

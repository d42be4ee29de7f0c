/*
 * Reads the device's settings string through Engine and splits it into sections numbered 1 to 17.
 * Each section fills its radio groups and sliders through a setSn method, and save sends them back
 * through the matching getSn methods. The wire format is a comma-separated list of sets such as
 * "S09-1-05", where each set holds a two-digit number and its dash- or dot-separated values. Radio
 * choices travel as the position of the checked child, so the order of children in the layout is
 * part of the format. Four tab buttons switch between four pages, and a reset dialog loads a
 * default settings string resource and saves it.
 */
package com.selsatra.editor.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class SettingLaserActivity extends BaseActivity {
    /**
     * Content pages for the four tabs; after any b*_click handler only one of them is visible.
     */
    FrameLayout g1, g2, g3, g4;
    Button b1, b2, b3, b4;
    /**
     * Captured from b2 in onCreate and put back on every tab button by closeAll, so each handler
     * can highlight just its own button.
     */
    Drawable defaultTabBackground;
    /**
     * Stays null until init_state parses the Wi-Fi network name, and stays null when that name
     * cannot be parsed.
     */
    private ModeEnum mode;

    /**
     * Made visible once a read succeeds and hidden when a read fails, so the controls are only
     * shown with device values in them.
     */
    ConstraintLayout holder;
    RadioGroup auto_prepare_status;
    RadioGroup filedist_status;
    RadioGroup screen_timeout_status;
    Csl screen_timeout_val;
    RadioGroup language_status;
    RadioGroup counter_status;
    RadioGroup key_beep_status;
    RadioGroup print_beep_status;
    Csl laser_print1_print_speed;
    RadioGroup laser_print1_print_continuse;
    Csl print1_after_delay_status;
    RadioGroup laser_print1_print_reinforcment;
    Csl laser_print1_print_reinforcment_rate;
    RadioGroup laser_print1_print_print_speed;
    RadioGroup laser_print2_chegali;
    RadioGroup laser_print1_print_fan;
    RadioGroup laser_print1_print_width;
    RadioGroup laser_print2_angle;
    RadioGroup laser_print1_print_reverse;
    RadioGroup laser_print1_print_cover;
    Csl laser_print1_print_time;
    RadioGroup laser_print1_print_cover_activation;
    RadioGroup laser_print3_print_censor;
    RadioGroup laser_print3_print_censor_type;
    Csl laser_print1_print_print_delay;
    Csl laser_print1_print_print_after_delay;
    /**
     * Inflates the layout, then starts the device read and the model detection before saving the
     * default tab background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_laser);
        init_state();
        // Taken after setContentView so closeAll has a background to restore; it must be set
        // before any tab handler runs.
        defaultTabBackground = b2.getBackground();
    }

    /**
     * Starts the asynchronous settings read, then works out the device family from the upper-cased
     * network name. It is called from onCreate and again from retryClicked.
     */
    private void init_state() {
        loading(true);
        // sendCommand returns before the reply arrives, so the model detection below runs while
        // the read is still pending.
        loadList();
        // detecting device model from the Wi-Fi SSID
        int spaceIndex = Engine.get().getWifi().getConnectionInfo().getSSID().toUpperCase(Locale.ROOT).indexOf(" ");
        // A name with no space gives -1, which also returns here, and so does a space in the first
        // five characters; mode keeps its earlier value in both cases.
        if (spaceIndex < 5) return;

        // For a name such as "ABCD-FH10 X" the space is at 9, so substring(5, 9) gives "FH10" and
        // mode becomes STATIC_DEVICE. The two padding spaces never change the result, because the
        // end index is the space's own position.
        String model = (Engine.get().getWifi().getConnectionInfo().getSSID().toUpperCase(Locale.ROOT) + "  ").substring(5, spaceIndex);
        if (model.contains("FH")) {
            mode = ModeEnum.STATIC_DEVICE;
        } else if (model.contains("MH")) {

            // An "MH" model that ends in neither "ES" nor "E" matches no branch and leaves mode
            // unchanged.
            if (model.endsWith("ES")) {
                mode = ModeEnum.HANDHELD_S;
            } else if (model.endsWith("E")) {

                mode = ModeEnum.HANDHELD_E;
            }
        } else {
            mode = ModeEnum.LASER;

        }

    }

    /**
     * Sends a read command, and the callback either fills the screen or shows the retry state.
     */
    private void loadList() {
        CommandReadSetting command = new CommandReadSetting();
        loading(true);
        Engine.get().sendCommand(command, new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.Success) {
                    try {
                        // The holder is shown before parsing, so any values parsed before an
                        // exception have already reached the controls.
                        holder.setVisibility(View.VISIBLE);
                        loadSetting(result.getStringData());
                    } catch (Exception e) {
                        loading(false);
                        finish();
                    }
                    loading(false);
                } else {
                    // Only a lost connection gets an error dialog; every failure hides the
                    // controls and offers retry.
                    if (result.getResult() == Result.EnumResult.NoConnection) {
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }
                    holder.setVisibility(View.INVISIBLE);
                    retry(true);
                }
            }
        });
    }

    /**
     * Each section is parsed in its own try block, so one bad or missing section shows an alert
     * and the rest still load. Several alerts can appear in one pass.
     */
    private void loadSetting(String data) {
        try {
            setS1_1(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_screen_timeout));
        }
        try {
            setS1_2(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_screen_timeout));
        }
        try {
            setS2(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_language));
        }
        try {
            setS3(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_counter));
        }
        try {
            setS4(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_key_beep));
        }
        try {
            setS5(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_printer_beep));
        }
        try {
            setS6(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_darkness_laser));
        }
        try {
            setS7(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_continuse_printing_laser));
        }
        try {
            setS8(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_laser_power));
        }
        try {
            setS9(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_reinforment));
        }
        try {
            setS10(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_read_print_speed));
        }
        try {
            setS11(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_dense));
        }
        try {
            setS12(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_fan));
        }
        try {
            setS13(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_narrow_print));
        }
        try {
            setS14(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_angle));
        }
        try {
            setS15(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_invert));
        }
        try {
            setS16(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_cover_marking));
        }
        try {
            setS17(data);
        } catch (Exception exception) {
            alertError(getString(R.string.error), getString(R.string.error_reading_censor));
        }
        // Runs after all sections are set, so the enabled state of the dependent controls matches
        // the loaded choices.
        updateUi();
    }

    /**
     * The first value of set 1 is used as a child position, so "S01-2-07" checks the third option.
     */
    private void setS1_1(String data) {
        RadioGroup radio_group = screen_timeout_status;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 1, 1)).getId());
    }

    private void setS1_2(String data) {
        // The second value of set 1 goes to the slider as it is, with no scaling.
        screen_timeout_val.setProgress(getSettingPartAsInt(data, 1, 2));
    }

    private void doIfPassOk(View target) {
        View dialogView = View.inflate(this, R.layout.partial_password_setting, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        EditText pass = dialogView.findViewById(R.id.password);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String inputData = pass.getText().toString();
                if (inputData.trim().equals("")) {
                    dialog.cancel();
                    return;

                }
                String toDayStr = DateFormat.format("yyMMdd", new Date()).toString();

                if (inputData.trim().equals(toDayStr)) {
                    ((RadioButton) target).setChecked(true);
                    updateUi();
                }

                dialog.cancel();
            }
        });
        dialogBuilder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Gives value number index (1-based) of set no as an int. For "S09-1-05", index 2 gives 5. A
     * missing set or value throws NumberFormatException or ArrayIndexOutOfBoundsException, which
     * loadSetting catches.
     */
    private int getSettingPartAsInt(String data, int no, int index) {
        String set = getSetNo(data, no);
        String[] parts = set.split("-");
        String part = parts[index - 1];
        return Integer.parseInt(part);
    }

    private String getSettingPartAsString(String data, int no, int index) {
        String set = getSetNo(data, no);
        String[] parts = set.split("-");
        String part = parts[index - 1];
        return part;
    }

    private boolean getSettingPartAsBool(String data, int no, int index) {
        String set = getSetNo(data, no);
        String[] parts = set.split("-");
        String part = parts[index - 1];

        return part.charAt(0) == '1';
    }

    /**
     * Finds the set whose three-character prefix names number no and returns its values joined by
     * dashes.
     */
    private String getSetNo(String data, int no) {
        String[] sets = data.split(",");
        for (int i = 0; i < sets.length; i++) {
            // "S09" becomes "09" and then 9. Every set must be at least three characters long, or
            // substring throws.
            String digits = sets[i].substring(0, 3).replaceAll("S", "");
            int number = Integer.parseInt(digits);
            if (number == no) {
                // Skips the three-character prefix and one separator; dots become dashes, so
                // values separated by either character split the same way.
                return sets[i].substring(4).replaceAll("\\.", "-");
            }
        }
        // The empty result makes the caller's parseInt fail, which marks the section as missing.
        return "";
    }

    /**
     * Re-runs the whole read and the model detection after the user asks to retry.
     */
    @Override
    public void retryClicked() {
        super.retryClicked();
        init_state();
    }

    /**
     * Builds one outgoing set, e.g. concatParts(1, 2, "07") gives "S01-2-07". The first argument
     * must be an Integer for the %02d format, or String.format throws.
     */
    private String concatParts(Object... list) {
        String ret = "";
        int counter = 0;
        for (Object o :
                list) {
            if (counter == 0) {
                String temp = String.format(Locale.US, "%02d", o);
                ret += "S" + temp + "-";
            } else {
                // Float values are cut to whole numbers, so 4.7f is sent as 4.
                if (o instanceof Float) {
                    o = (int) (float) o;
                }
                ret += o + "-";
            }
            counter++;
        }

        // Drops the final separator; with no arguments the result is "".
        return ret.endsWith("-") ? ret.substring(0, ret.length() - 1) : ret;
    }

    private String makeDecimalNumbers(int upper, int decimal) {
        String up = "";
        String down = "";
        up = String.format(Locale.US, "%02d", upper);
        down = "" + decimal;

        return up + "." + down;
    }

    /**
     * Returns the position of the checked button among all children, so any non-button child
     * shifts the positions. It throws when nothing is checked, and the getters and updateUi depend
     * on that.
     */
    private int selectedIndex(RadioGroup grp) throws Exception {
        for (int i = 0; i < grp.getChildCount(); i++) {
            if (grp.getCheckedRadioButtonId() == grp.getChildAt(i).getId()) {
                return i;
            }
        }
        throw new Exception("NO OPTION SELECTED");
    }

    private int[] getParts(float value) {
        int[] ret = new int[2];
        String text = String.valueOf(value);
        int dot = text.indexOf(".");
        String whole = text.substring(0, dot);
        ret[0] = Integer.parseInt(whole);
        if (dot != -1) {
            int tenth = Integer.parseInt(text.substring(dot + 1, dot + 2));
            ret[1] = tenth;
        } else {
            ret[1] = 0;
        }
        return ret;
    }

    /**
     * Rebuilds all 17 sets from the controls and writes them to the device. The read side splits
     * on the same commas.
     */
    public void save() {
        CommandWriteSetting command = new CommandWriteSetting();
        String setting = "";
        try {
            setting = StringUtils.join(new String[]{
                    getS1(), getS2(), getS3(), getS4(),
                    getS5(), getS6(), getS7(), getS8(),
                    getS9(), getS10(), getS11(), getS12(),
                    getS13(), getS14(), getS15(), getS16(), getS17()
            }, ",") + ",";
        } catch (Exception e) {
            // The getter that failed has already shown its own alert; nothing is sent in that
            // case.
            e.printStackTrace();
            return;
        }
        command.setSetting(setting);
        Engine.get().sendCommand(command, new DataCallback() {
            @Override
            public void act(Result result) {
                // Whatever the reply, the activity then closes; only a failed reply adds a short
                // toast.
                if (result.getResult() != Result.EnumResult.Success) {
                    Toast.makeText(SettingLaserActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    /**
     * Set 1 holds the timeout choice and the slider's real value, truncated and padded to two
     * digits, so 7.9 is sent as "07".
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
            // A single value: the position of the checked language option.
            return concatParts(2, selectedIndex(language_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_language_status));
            throw e;
        }

    }

    private void setS2(String data) {
        RadioGroup radio_group = language_status;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 2, 1)).getId());
    }

    private String getS3() throws Exception {
        try {
            // Counter choice; setS3 reads the same position back.
            return concatParts(3, selectedIndex(counter_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_counter_status));
            throw e;

        }

    }

    private void setS3(String data) {
        RadioGroup radio_group = counter_status;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 3, 1)).getId());
    }

    private String getS4() throws Exception {
        try {
            return concatParts(4, selectedIndex(key_beep_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_key_beep_status));
            throw e;
        }
    }

    private void setS4(String data) {
        RadioGroup radio_group = key_beep_status;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 4, 1)).getId());
    }

    private String getS5() throws Exception {
        try {
            // Each of these simple sets holds one value, the 0-based child position, with the same
            // meaning in both directions.
            return concatParts(5, selectedIndex(print_beep_status));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_print_beep_status));
            throw e;
        }
    }

    private void setS5(String data) {
        RadioGroup radio_group = print_beep_status;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 5, 1)).getId());
    }

    /**
     * Has no try block, so a failure here shows no alert of its own and only save's catch sees it.
     * The value is padded to three digits.
     */
    private String getS6() throws Exception {
        return concatParts(6, String.format(Locale.US, "%03d", (int) laser_print1_print_speed.getProgress()));
    }

    private void setS6(String data) {
        // The stored number is passed to the slider without scaling.
        laser_print1_print_speed.setProgress(getSettingPartAsInt(data, 6, 1));
    }

    private String getS7() throws Exception {
        try {
            return concatParts(7, selectedIndex(laser_print1_print_continuse));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_continuse_status));
            throw e;
        }
    }

    private void setS7(String data) {
        RadioGroup radio_group = laser_print1_print_continuse;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 7, 1)).getId());
    }

    private String getS8() throws Exception {
        // Sent as the slider's value truncated to two digits.
        return concatParts(8, String.format(Locale.US, "%02d", (int) print1_after_delay_status.getProgress()));
    }

    private void setS8(String data) {
        // The stored number is multiplied by ten before it reaches the slider, so a stored 3 gives
        // 30.
        print1_after_delay_status.setProgress(getSettingPartAsInt(data, 8, 1) * 10);
    }

    private String getS9() throws Exception {
        try {
            // Set 9 holds the reinforcement choice followed by its rate.
            return concatParts(9, selectedIndex(laser_print1_print_reinforcment), String.format(Locale.US, "%02d", (int) laser_print1_print_reinforcment_rate.getProgress()));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_reinforcement_status));
            throw e;
        }
    }

    private void setS9(String data) {
        RadioGroup radio_group = laser_print1_print_reinforcment;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 9, 1)).getId());
        // As with set 8, the stored rate is scaled up by ten, so "S09-1-05" gives 50.
        laser_print1_print_reinforcment_rate.setProgress(getSettingPartAsInt(data, 9, 2) * 10);
    }

    private String getS10() throws Exception {
        try {
            // Print speed is 1-based on the wire, so the first option is sent as 1.
            return concatParts(10, selectedIndex(laser_print1_print_print_speed) + 1);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_print_speed_status));
            throw e;
        }
    }

    private void setS10(String data) {
        RadioGroup radio_group = laser_print1_print_print_speed;
        // The stored value has 1 subtracted to undo the offset, so a stored 2 checks child 1; a
        // stored 0 gives child -1 and throws.
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 10, 1) - 1).getId());

    }

    private String getS11() throws Exception {
        try {
            // Also 1-based on the wire, like set 10.
            return concatParts(11, selectedIndex(laser_print2_chegali) + 1);
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_dense_status));
            throw e;
        }

    }

    private void setS11(String data) {
        RadioGroup radio_group = laser_print2_chegali;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 11, 1) - 1).getId());
    }

    private String getS12() throws Exception {
        try {
            return concatParts(12, selectedIndex(laser_print1_print_fan));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_fan_status));
            throw e;
        }

    }

    private void setS12(String data) {
        RadioGroup radio_group = laser_print1_print_fan;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 12, 1)).getId());
    }

    private String getS13() throws Exception {
        try {
            return concatParts(13, selectedIndex(laser_print1_print_width));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_narrow_status));
            throw e;
        }

    }

    private void setS13(String data) {
        RadioGroup radio_group = laser_print1_print_width;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 13, 1)).getId());

    }

    private String getS14() throws Exception {
        try {
            return concatParts(14, selectedIndex(laser_print2_angle));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_marking_status));
            throw e;
        }

    }

    private void setS14(String data) {
        RadioGroup radio_group = laser_print2_angle;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 14, 1)).getId());

    }

    private String getS15() throws Exception {
        try {
            return concatParts(15, selectedIndex(laser_print1_print_reverse));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_invert_status));
            throw e;
        }

    }

    private void setS15(String data) {
        RadioGroup radio_group = laser_print1_print_reverse;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 15, 1)).getId());

    }

    private String getS16() throws Exception {
        try {
            return concatParts(16, selectedIndex(laser_print1_print_cover), selectedIndex(laser_print1_print_cover_activation),
                    String.format(Locale.US, "%02d", (int) laser_print1_print_time.getProgress()));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_marking_cover_status));
            throw e;
        }

    }

    /**
     * Set 16 holds the cover choice, the activation choice and a time. The time is divided by ten,
     * so a stored 25 gives 2.5f on the slider.
     */
    private void setS16(String data) {
        RadioGroup radio_group = laser_print1_print_cover;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 16, 1)).getId());
        radio_group = laser_print1_print_cover_activation;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 16, 2)).getId());
        laser_print1_print_time.setProgress(getSettingPartAsInt(data, 16, 3) / 10.0f);
    }

    private String getS17() throws Exception {
        try {
            // Set 17 holds two choices and two times, each time truncated and padded to two
            // digits.
            return concatParts(17, selectedIndex(laser_print3_print_censor), selectedIndex(laser_print3_print_censor_type),
                    String.format(Locale.US, "%02d", (int) laser_print1_print_print_delay.getProgress()),
                    String.format(Locale.US, "%02d", (int) laser_print1_print_print_after_delay.getProgress()));
        } catch (Exception e) {
            alertError(getString(R.string.error), getString(R.string.error_read_marking_cover_status));
            throw e;
        }

    }

    private void setS17(String data) {
        RadioGroup radio_group = laser_print3_print_censor;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 17, 1)).getId());
        radio_group = laser_print3_print_censor_type;
        radio_group.check(radio_group.getChildAt(getSettingPartAsInt(data, 17, 2)).getId());
        // Both times are divided by ten on reading, like the time in set 16.
        laser_print1_print_print_delay.setProgress(getSettingPartAsInt(data, 17, 3) / 10.0f);
        laser_print1_print_print_after_delay.setProgress(getSettingPartAsInt(data, 17, 4) / 10.0f);
    }

    /**
     * Tab handlers hide every page and reset every tab button, then show their own page and
     * highlight their own button.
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

    /**
     * Restores the background saved in onCreate on all four buttons, so at most one stays
     * highlighted.
     */
    private void closeAll() {
        g1.setVisibility(View.GONE);
        g2.setVisibility(View.GONE);
        g3.setVisibility(View.GONE);
        g4.setVisibility(View.GONE);
        b1.setBackground(defaultTabBackground);
        b2.setBackground(defaultTabBackground);
        b3.setBackground(defaultTabBackground);
        b4.setBackground(defaultTabBackground);

    }

    /**
     * Disables each dependent control while its controlling group has its first option checked.
     * Each group is in its own try block, so a group with nothing checked only skips its own
     * block.
     */
    private void updateUi() {
        try {
            screen_timeout_val.setEnabled(selectedIndex(screen_timeout_status) == 0 ? false : true);
        } catch (Exception e) {
        }
        try {
            laser_print1_print_reinforcment_rate.setEnabled(selectedIndex(laser_print1_print_reinforcment) == 0 ? false : true);
        } catch (Exception e) {
        }
        try {
            // Only the first two children of the activation group are toggled.
            laser_print1_print_cover_activation.getChildAt(1).setEnabled(selectedIndex(laser_print1_print_cover) == 0 ? false : true);
            laser_print1_print_cover_activation.getChildAt(0).setEnabled(selectedIndex(laser_print1_print_cover) == 0 ? false : true);
            laser_print1_print_time.setEnabled(selectedIndex(laser_print1_print_cover) == 0 ? false : true);
        } catch (Exception e) {
        }
        try {
            laser_print3_print_censor_type.getChildAt(0).setEnabled(selectedIndex(laser_print3_print_censor) == 0 ? false : true);
            laser_print3_print_censor_type.getChildAt(1).setEnabled(selectedIndex(laser_print3_print_censor) == 0 ? false : true);
            laser_print1_print_print_delay.setEnabled(selectedIndex(laser_print3_print_censor) == 0 ? false : true);
            laser_print1_print_print_after_delay.setEnabled(selectedIndex(laser_print3_print_censor) == 0 ? false : true);
        } catch (Exception e) {
        }

    }

    /**
     * Public hook that reapplies the enabled rules after a choice changes.
     */
    public void change() {
        updateUi();
    }

    public void defaults_click(View sender) {

        confirmReset(sender);
    }

    /**
     * After confirmation, parses the default settings resource through the same loadSetting path,
     * then saves. save closes the activity once the device replies.
     */
    private void confirmReset(View t) {
        View dialogView = View.inflate(this, R.layout.partial_confirm_reset_setting, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The resource must use the same "Snn-..." format, or loadSetting shows the
                // matching alerts.
                loadSetting(getString(R.string.default_laser_all));
                save();
                dialog.cancel();
            }
        });
        dialogBuilder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Device families that init_state picks from the network name.
     */
    enum ModeEnum {
        STATIC_DEVICE,
        HANDHELD_E,
        HANDHELD_S,
        LASER
    }
}

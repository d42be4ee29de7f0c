/*
 * Dialog-style screen that edits one integer with a seek bar and hands it back to the caller. The
 * starting value comes from the launch intent's PSDDATA extra, the label echoes each progress
 * change, select returns the progress with result code 96, and cancel closes with no result. Its
 * view fields are assigned only by PrintDynamicSettingActivity_, so it must be started as that
 * subclass.
 */
package com.selsatra.editor.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsatra.editor.R;

public class PrintDynamicSettingActivity extends BaseDialogActivity {

    public final static String PSDDATA = "psddata";
    public final static int PSD_RESULT = 96;

    SeekBar kerningSeek;
    TextView kerningValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        size = new PointF(.9f, .9f);
        // Setting content first is what fills kerningSeek and kerningValue before handleChanges
        // uses them.
        setContentView(R.layout.activity_printdynamicsetting);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        // The listener goes on before loading, so the programmatic setProgress also updates the
        // label.
        handleChanges();
        loadCurrentSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCurrentSettings();
    }

    private void handleChanges() {
        kerningSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                kerningValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void cancel() {
        finish();
    }

    /**
     * A caller has to test for code 96, not RESULT_OK: progress 12 comes back as extra PSDDATA =
     * 12.
     */
    public void select() {
        Intent returnIntent = new Intent();

        Bundle b = new Bundle();

        //put with keys
        b.putInt(PSDDATA, kerningSeek.getProgress());

        //add the bundle with extra key
        returnIntent.putExtras(b);

        //setting intent with result code and intent.
        setResult(PSD_RESULT, returnIntent);
        finish();
    }

    private void loadCurrentSetting() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().get(PSDDATA) != null) {
                // The stored value is unboxed as an Integer, so a non-integer extra under this key
                // throws here.
                int progress = (int) intent.getExtras().get(PSDDATA);
                kerningSeek.setProgress(progress);
            }
        }
    }

    private void loadCurrentSettings() {
    }

}

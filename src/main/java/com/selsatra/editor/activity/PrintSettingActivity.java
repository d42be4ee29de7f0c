/*
 * Dialog-style screen holding one seek bar whose value is passed in and handed back.
 * loadCurrentSetting seeds the bar from the PSDATA extra, the listener mirrors each change into
 * the label, select returns the progress under PSDATA with result code 56, and cancel just
 * finishes. The view fields are set only by PrintSettingActivity_, so that subclass is the one to
 * launch.
 */
package com.selsatra.editor.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsatra.editor.R;

public class PrintSettingActivity extends BaseDialogActivity {

    public final static String PSDATA = "psdata";
    public final static int PS_RESULT = 56;

    SeekBar kerningSeek;
    TextView kerningValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        size = new PointF(.9f, .9f);
        // Content has to be set before handleChanges, because that call is what binds the two view
        // fields.
        setContentView(R.layout.activity_printsetting);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        // Ordered before loadCurrentSetting so the seeded progress is also shown in the label.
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
     * The result code is 56 rather than RESULT_OK, so callers must match on PS_RESULT; a bar at 30
     * returns PSDATA = 30.
     */
    public void select() {
        Intent returnIntent = new Intent();

        Bundle b = new Bundle();

        //put with keys
        b.putInt(PSDATA, kerningSeek.getProgress());

        //add the bundle with extra key
        returnIntent.putExtras(b);

        //setting intent with result code and intent.
        setResult(PS_RESULT, returnIntent);
        finish();
    }

    private void loadCurrentSetting() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().get(PSDATA) != null) {
                // Unboxing as Integer means an extra of another type under PSDATA throws at this
                // cast.
                int progress = (int) intent.getExtras().get(PSDATA);
                kerningSeek.setProgress(progress);
            }
        }
    }

    private void loadCurrentSettings() {
    }

}

/*
 * Shows a dialog with three number fields for a serial range, fills them from an SSParcel passed
 * in the launching Intent, and on select returns a new SSParcel of start, step and end under
 * result code SS_RESULT. The three fields are assigned by the view binding that runs when the
 * layout is set, so setContentView has to run before loadCurrentSettings reads them.
 */
package com.selsatra.editor.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.widget.EditText;

import com.selsatra.editor.R;
import com.selsatra.editor.parcels.SSParcel;

public class SerialSettingActivity extends BaseDialogActivity {
    /**
     * One extras key serves both directions: the incoming settings and the returned ones.
     */
    public static final String SSDATA = "ssdata";
    public static final int SS_RESULT = 4;

    EditText start, step, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        size = new PointF(0.9F, 0.9F);
        setContentView(R.layout.activity_serialsetting);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        handleChanges();
        // Once, at creation: a resume keeps what was typed, and a restored state comes after this.
        loadCurrentSettings();
    }

    private void loadCurrentSettings() {
        Intent i = getIntent();
        if (i != null && i.getExtras() != null && i.getExtras().get(SSDATA) != null) {
            SSParcel parcel = (SSParcel) i.getExtras().get(SSDATA);
            // Values are written as plain decimal text, so the same strings parse back unchanged
            // in select.
            start.setText(String.valueOf(parcel.getStart()));
            step.setText(String.valueOf(parcel.getStep()));
            end.setText(String.valueOf(parcel.getEnd()));
        }
    }

    public void cancel() {
        finish();
    }

    public void select() {
        Intent i = new Intent();
        // Integer.valueOf also rejects surrounding spaces and numbers beyond int range, so " 5" or
        // "3000000000" gives 0 as well; for example, fields "1", "2", "x" return start 1, step 2,
        // end 0.
        int startValue = 0, endValue = 0, stepValue = 0;
        // invalid input leaves the value at 0
        try {
            startValue = Integer.valueOf(start.getText().toString());
        } catch (Exception ex) {
        }
        try {
            stepValue = Integer.valueOf(step.getText().toString());
        } catch (Exception ex) {
        }
        try {
            endValue = Integer.valueOf(end.getText().toString());
        } catch (Exception ex) {
        }
        Bundle b = new Bundle();
        b.putParcelable(SSDATA, new SSParcel(startValue, stepValue, endValue));
        i.putExtras(b);
        // The caller must test for result code 4. Cancel sets no result, so in that case the
        // caller receives the platform's canceled code.
        setResult(SS_RESULT, i);
        finish();
    }

    private void handleChanges() {
    }
}

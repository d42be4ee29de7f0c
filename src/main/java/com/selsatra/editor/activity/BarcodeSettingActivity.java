/*
 * Dialog-style screen for choosing a barcode type, whether its text is shown, and its content. It
 * fills the form from a BCParcel passed in the launching Intent under BCDATA, and it can render a
 * preview bitmap through BarcodeUtil. On select it returns a new BCParcel to the caller with
 * result code BC_RESULT. The view fields are not assigned here; the subclass fills them when
 * setContentView is called.
 */
package com.selsatra.editor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.selsatra.editor.R;
import com.selsatra.editor.biz.BarcodeUtil;
import com.selsatra.editor.parcels.BCParcel;

public class BarcodeSettingActivity extends BaseDialogActivity {

    public static final String BCDATA = "bcdata";
    public static final int BC_RESULT = 6;
    EditText barContentText;
    ImageView preview;
    RadioGroup show_text;
    Spinner barcode_type;
    RadioButton show_text_true;
    RadioButton show_text_false;
    private int rh = 100;
    private int rw = 100;

    public static String[] separators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound when the layout is set, so this call must come before any use of
        // barcode_type below.
        setContentView(R.layout.activity_barcodesetting);
        super.onCreate(savedInstanceState);
        // Touches outside the dialog window do not close it.
        setFinishOnTouchOutside(false);

        // The spinner lists BARCODE_TYPE.names(); reading it back through getBarcodeByPlace
        // assumes each position lines up with that list.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, BCParcel.BARCODE_TYPE.names());

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        barcode_type.setAdapter(adapter);
        handleChanges();
        // Once, at creation: a resume keeps the edited form, and a restored state comes after this.
        loadCurrentSettings();

    }

    private void loadCurrentSettings() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                if (intent.getExtras() != null) {
                    if (intent.getExtras().get(BCDATA) != null) {
                        BCParcel data = (BCParcel) intent.getExtras().get(BCDATA);
                        // getPosition is the inverse of getBarcodeByPlace, which select and
                        // refresh use to turn the spinner position back into a type.
                        barcode_type.setSelection(data.getBarcode_type().getPosition());
                        // Both radio buttons are set explicitly, so exactly one of them is
                        // checked.
                        show_text_true.setChecked(data.isShow_text());
                        show_text_false.setChecked(!data.isShow_text());
                        barContentText.setText(data.getText());

                    }

                }


            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        finish();
    }

    private void handleChanges() {
    }

    public void select() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // Only show_text_true is read; show_text_false matters only as its partner in the radio
        // group.
        b.putParcelable(BCDATA, new BCParcel(BCParcel.BARCODE_TYPE.getBarcodeByPlace(barcode_type.getSelectedItemPosition()), show_text_true.isChecked(), barContentText.getText().toString()));
        intent.putExtras(b);
        setResult(BC_RESULT, intent);
        finish();
    }

    private void refresh() {
        // QR_CODE, PDF_417 and DATA_MATRIX get a 200x200 square preview; every other type gets a
        // 300x100 strip.
        if (BCParcel.BARCODE_TYPE.getBarcodeByPlace(barcode_type.getSelectedItemPosition()) == BCParcel.BARCODE_TYPE.QR_CODE || BCParcel.BARCODE_TYPE.getBarcodeByPlace(barcode_type.getSelectedItemPosition()) == BCParcel.BARCODE_TYPE.PDF_417 || BCParcel.BARCODE_TYPE.getBarcodeByPlace(barcode_type.getSelectedItemPosition()) == BCParcel.BARCODE_TYPE.DATA_MATRIX) {
            Bitmap bitmap = BarcodeUtil.createBarCode(barContentText.getText().toString(), BCParcel.map(BCParcel.BARCODE_TYPE.getBarcodeByPlace(barcode_type.getSelectedItemPosition())), null, show_text_true.isChecked(), 200, 200);
            preview.setImageBitmap(bitmap);
        } else {
            Bitmap bitmap = BarcodeUtil.createBarCode(barContentText.getText().toString(), BCParcel.map(BCParcel.BARCODE_TYPE.getBarcodeByPlace(barcode_type.getSelectedItemPosition())), null, show_text_true.isChecked(), 300, 100);
            preview.setImageBitmap(bitmap);
        }
    }

    public void show_prev_clicked() {
        refresh();
    }

    /**
     * rh and rw start at 100; the preview does not read them, because it uses the fixed sizes in
     * refresh.
     */
    public int getRh() {
        return rh;
    }

    public void setRh(int rh) {
        this.rh = rh;
    }

    public int getRw() {
        return rw;
    }

    public void setRw(int rw) {
        this.rw = rw;
    }
}

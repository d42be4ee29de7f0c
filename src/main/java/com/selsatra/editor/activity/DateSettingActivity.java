/*
 * Dialog screen for editing date settings: a mode (S when the shamsi button is checked, otherwise
 * M), a separator character, three place formats, and the yearMod, monthMod and dayMod numbers.
 * onCreate sizes the window to 90% of the display and fills the controls from the DSParcel passed
 * under DSDATA. The OK button packs the controls into a new DSParcel under the same key and
 * returns it with result code DS_RESULT. Cancel finishes without setting a result.
 */
package com.selsatra.editor.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsatra.editor.R;
import com.selsatra.editor.parcels.DSParcel;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.Arrays;

@EActivity
public class DateSettingActivity extends BaseDialogActivity {

	public static final String DSDATA = "dsdata";
	/**
	 * Result code set by select, so callers match on 2 rather than RESULT_OK.
	 */
	public static final int DS_RESULT = 2;
	/**
	 * Filled once per process from the seprators array, with blank entries replaced by a single
	 * space.
	 */
	public static String[] separators;
	@ViewById(R.id.modes)
	RadioGroup modeRGroup;
	@ViewById(R.id.miladi)
	RadioButton miladi;
	@ViewById(R.id.shamsi)
	RadioButton shamsi;
	@ViewById(R.id.seprator)
	Spinner seprator;
	@ViewById(R.id.seprator_d1)
	TextView sepratorD1;
	@ViewById(R.id.seprator_d2)
	TextView sepratorD2;
	@ViewById(R.id.first_place)
	Spinner firstPlace;
	@ViewById(R.id.second_place)
	Spinner secondPlace;
	@ViewById(R.id.third_place)
	Spinner thirdPlace;
	@ViewById(R.id.year_mod)
	EditText yearMod;
	@ViewById(R.id.month_mod)
	EditText monthMod;
	@ViewById(R.id.day_mod)
	EditText dayMod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (separators == null) {
			separators = getResources().getStringArray(R.array.seprators);
			for (int i = 0; i < separators.length; i++) {
				// Blank or whitespace-only entries become " ", so a space separator stored in the
				// parcel, looked up as String.valueOf(' '), finds its index.
				if (separators[i].trim().equals("")) {
					separators[i] = " ";
				}
			}
		}
		// Set before super.onCreate, which reads it to size the window.
		size = new PointF(0.9f, 0.9f);
		setContentView(R.layout.activity_datesetting);
		super.onCreate(savedInstanceState);
		// Touching outside the window does not close the dialog.
		setFinishOnTouchOutside(false);
		handleChanges();
		// Once, at creation: a resume keeps unsaved edits, and a restored state comes after this.
		loadCurrentSettings();
	}

	private void loadCurrentSettings() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			if (intent.getExtras().get(DSDATA) != null) {
				DSParcel dsData = (DSParcel) intent.getExtras().get(DSDATA);
				// Any mode other than S or M leaves both buttons as the layout set them.
				char mode = dsData.getMode();
				if (mode == 'S') {
					shamsi.setChecked(true);
				}
				if (mode == 'M') {
					miladi.setChecked(true);
				}
				// indexOf returns -1 when the stored value is not in the list.
				seprator.setSelection(Arrays.asList(separators).indexOf(String.valueOf(dsData.getSeprator())));
				// Formats are matched against the formats array by exact string.
				firstPlace.setSelection(Arrays.asList(getResources().getStringArray(R.array.formats)).indexOf(dsData.getFormat1()));
				secondPlace.setSelection(Arrays.asList(getResources().getStringArray(R.array.formats)).indexOf(dsData.getFormat2()));
				thirdPlace.setSelection(Arrays.asList(getResources().getStringArray(R.array.formats)).indexOf(dsData.getFormat3()));
				yearMod.setText(String.valueOf(dsData.getYearMod()));
				monthMod.setText(String.valueOf(dsData.getMonthMod()));
				dayMod.setText(String.valueOf(dsData.getDayMod()));
			}
		}
	}

	@Click(R.id.btn_cancel)
	public void cancel() {
		// No setResult is called, so the caller gets the default canceled result.
		finish();
	}

	@Click(R.id.btn_ok)
	public void select() {
		Intent data = new Intent();
		int yearMod = 0;
		// Empty or non-numeric text throws, and the exception is caught, leaving 0: "" or "12a"
		// give 0, while "-3" gives -3. The same applies to the two fields below.
		try {
			yearMod = Integer.valueOf(this.yearMod.getText().toString());
		} catch (Exception e) {
		}
		int dayMod = 0;
		try {
			dayMod = Integer.valueOf(this.dayMod.getText().toString());
		} catch (Exception e) {
		}
		int monthMod = 0;
		try {
			monthMod = Integer.valueOf(this.monthMod.getText().toString());
		} catch (Exception e) {
		}
		Bundle bundle = new Bundle();
		char sep = ' ';
		// Only the first character of the selected entry is kept; an empty entry leaves the
		// default space.
		char[] chars = seprator.getSelectedItem().toString().toCharArray();
		if (chars.length != 0)
			sep = chars[0];
		// Any checked id other than shamsi, including none (-1), gives M.
		bundle.putParcelable(DSDATA, new DSParcel(modeRGroup.getCheckedRadioButtonId() == R.id.shamsi ? 'S' : 'M',
				sep,
				firstPlace.getSelectedItem().toString(),
				secondPlace.getSelectedItem().toString(),
				thirdPlace.getSelectedItem().toString(),
				yearMod,
				monthMod,
				dayMod
		));
		data.putExtras(bundle);
		setResult(DS_RESULT, data);
		finish();
	}

	private void handleChanges() {

	}

}

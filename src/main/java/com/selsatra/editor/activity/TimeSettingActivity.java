package com.selsatra.editor.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.widget.RadioButton;

import com.selsatra.editor.R;
import com.selsatra.editor.parcels.TSParcel;

public class TimeSettingActivity extends BaseDialogActivity {

    public static final int TS_RESULT=3;

    public static final String TSDATA="tsdata";

    RadioButton h24,h12,hms,hm,h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These calls run before super.onCreate. In the binding subclass, setContentView fills h24
        // through h, so they are set before handleChanges and loadCurrentSettings use them.
        size=new PointF(0.9f,0.9f);
        setContentView(R.layout.activity_timesetting);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        handleChanges();
        // Once, at creation: a resume keeps the user's choice, and a restored state comes after
        // this.
        loadCurrentSettings();
    }

    private void handleChanges(){

    }

    private void loadCurrentSettings(){
        Intent it = getIntent();
        if (it != null && it.getExtras()!=null && it.getExtras().get(TSDATA)!=null){

            TSParcel parcel=(TSParcel)it.getExtras().get(TSDATA);

            char mode = parcel.getMode();
            // A mode other than '1' or '2' leaves both mode buttons in whatever state they already
            // had.
            if (mode=='1')
                h24.setChecked(true);
            if (mode=='2')
                h12.setChecked(true);

            // Format 1, 2 and 3 map to hms, hm and h. Any other value checks none of them.
            if (parcel.getFormat()==1)
                hms.setChecked(true);
            if (parcel.getFormat()==2)
                hm.setChecked(true);
            if (parcel.getFormat()==3)
                h.setChecked(true);
        }
    }

    public void cancel(){
        finish();
    }

    public void select(){
        Intent it=new Intent();
        Bundle bundle=new Bundle();
        // Gives '2' only when h24 is unchecked and h12 is checked. If neither is checked the
        // result is '1'.
        char mode = !h24.isChecked()?(h12.isChecked()?'2':'1'):'1';
        // Format 1 wins if hms is checked or nothing is. Otherwise hm gives 2 and h gives 3. With
        // both hm and h checked the result is 2.
        int format = !hms.isChecked()?(hm.isChecked()?2:(h.isChecked()?3:1)):1;
        bundle.putParcelable(TSDATA,new TSParcel(mode,format));
        it.putExtras(bundle);
        // The result code is TS_RESULT (3), not RESULT_OK, so the caller must compare against this
        // constant.
        setResult(TS_RESULT,it);
        finish();
    }
}

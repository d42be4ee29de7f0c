/*
 * Splash screen that shows a version label and fades the logo in over 1200 ms and out over 500 ms,
 * then opens the printer selection screen and finishes itself.
 */
package com.selsatra.editor.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatra.editor.R;
import com.selsatra.editor.biz.Metrics;

import java.util.Locale;

public class MainActivity extends BaseActivity {

    ImageView logo;

    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        Configuration configuration = getResources().getConfiguration();
        // Sets the shared resources' layout direction from the English locale, which is left to
        // right, before the base onCreate runs.
        configuration.setLayoutDirection(new Locale("en"));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Metrics(this);
        version.setText("Version 5.1.5 L");
        logo.animate().alpha(1F).setDuration(1200).withEndAction(
                new Runnable() {
                    @Override
                    public void run() {
                        logo.animate().alpha(0F).setDuration(500).withEndAction(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // finish removes the splash, so going back from printer
                                        // selection does not return here.
                                        startActivity(PrinterSelectActivity_.intent(MainActivity.this).get());
                                        finish();
                                    }
                                }
                        );
                    }
                }
        );
    }
}

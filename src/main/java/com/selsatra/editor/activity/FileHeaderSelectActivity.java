/*
 * Shows the home screen that lists file categories read from the connected device and reacts to
 * its print state. On each resume it asks the device whether printing is on. If it is, the
 * print_ready_on panel is shown; otherwise main_content is shown and category names are fetched on
 * first open. The step field records which request failed last, so retryClicked re-sends that same
 * request: 0 for the print check, 1 for the category list, -1 for the print-off command. Views are
 * not looked up here: FileHeaderSelectActivity_ assigns them when setContentView runs, so they are
 * null before that call.
 */
package com.selsatra.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.editor.CurrentApplication;
import com.selsatra.editor.R;
import com.selsatra.editor.adapters.FileHeaderAdapter;
import com.selsatra.editor.callbacks.DataCallback;
import com.selsatra.editor.callbacks.DataCallbackFileNames;
import com.selsatra.editor.callbacks.DataCallbackFileWrite;
import com.selsatra.editor.model.FileCatModel;
import com.selsatra.editor.network.CommandBackLightOff;
import com.selsatra.editor.network.CommandBackLightOn;
import com.selsatra.editor.network.CommandCounter;
import com.selsatra.editor.network.CommandGetDate;
import com.selsatra.editor.network.CommandGetFileNames;
import com.selsatra.editor.network.CommandPrintOff;
import com.selsatra.editor.network.CommandPrintOnCheck;
import com.selsatra.editor.network.CommandSerial;
import com.selsatra.editor.network.CommandSetDate;
import com.selsatra.editor.network.CommandWriteFile;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.network.Result;

import java.util.Locale;

public class FileHeaderSelectActivity extends BaseActivity {
    /**
     * True until the first category load starts, so later init_state(false) calls from repeated
     * resumes skip reloading.
     */
    private boolean firstOpen;

    GridView files_cat;

    public ConstraintLayout main_content;

    public ImageButton excel;

    public FrameLayout print_ready_on;

    public ImageButton tanzimat;

    FileHeaderAdapter fileHeaderAdapter;

    /**
     * Reset to 0 on every resume and set to 1 once the print check succeeds.
     */
    int step = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstOpen = true;
        setContentView(R.layout.activity_fileheader_select);

        // This runs after setContentView, so excel is already bound. The button stays visible only
        // when Engine.get().hasSpecials("P") returns true.
        if (!Engine.get().hasSpecials("P")) {
            excel.setVisibility(View.GONE);
        }
    }

    public void tanzimat_click() {
        // The model is null-checked before contains. Models containing "LD" open the laser
        // settings screen and all others open the general settings screen.
        if (Engine.get().getModel() != null && Engine.get().getModel().contains("LD")) {
            startActivity(SettingLaserActivity_.intent(this).get());
        }else {
            startActivity(SettingActivity_.intent(this).get());
        }
    }

    /**
     * Fetches serial, counter and date one after another, sending each request only from the
     * previous request's success callback. The dialog is shown only when all three return non-null
     * data.
     */
    public void info_click() {
        loading(true);
        View info = View.inflate(this, R.layout.partial_information, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView serial = info.findViewById(R.id.serial);
        TextView model = info.findViewById(R.id.model);
        model.setText(Engine.get().getModel());
        final TextView counter = info.findViewById(R.id.counter);
        final TextView d_t = info.findViewById(R.id.d_t);
        TextView version = info.findViewById(R.id.version);
        version.setText("5.1.5 L");
        builder.setView(info);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Sends the set-date command on its own, apart from the fetch chain. Success shows a
        // success alert, no connection shows a connection error, and any other failure shows a
        // save error.
        builder.setNegativeButton(R.string.set_date, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CommandSetDate command = new CommandSetDate();
                Engine.get().sendCommand(command, new DataCallback() {
                    @Override
                    public void act(Result result) {
                        if (result == null) {
                            return;
                        }
                        if (result.getResult()== Result.EnumResult.Success) {
                            alertSuccess(getString(R.string.set_date), getString(R.string.success));
                        }else {
                            loading(false);
                            if (result.getResult() == Result.EnumResult.NoConnection) {
                                alertError(getString(R.string.error), getString(R.string.connection_error));
                            }else {
                                alertError(getString(R.string.saveerror), getString(R.string.error));
                            }

                        }
                    }
                });
            }
        });
        // First link of the chain: the serial must come back with data before the counter is
        // requested.
        CommandSerial command = new CommandSerial();
        Engine.get().sendCommand(command, new DataCallback() {
            @Override
            public void act(Result result) {
                if (result == null) {
                    return;
                }
                if (result.getResult()== Result.EnumResult.Success) {
                    if (result.getStringData() != null) {
                        serial.setText(result.getStringData());
                        CommandCounter command = new CommandCounter();
                        Engine.get().sendCommand(command, new DataCallback() {
                            @Override
                            public void act(Result result) {
                                if (result == null) {
                                    loading(false);
                                    return;
                                }
                                if (result.getResult()== Result.EnumResult.Success) {
                                    if (result.getStringData() != null) {
                                        counter.setText(result.getStringData());
                                        CommandGetDate command = new CommandGetDate();
                                        // The date is requested only after both the serial and the
                                        // counter were filled in.
                                        Engine.get().sendCommand(command, new DataCallback() {
                                            @Override
                                            public void act(Result result) {
                                                if (result != null) {
                                                    if (result.getResult()== Result.EnumResult.Success) {
                                                        if (result.getStringData() != null) {
                                                            d_t.setText(result.getStringData());
                                                            // The dialog is shown only here, after serial,
                                                            // counter and date have all arrived.
                                                            builder.show();
                                                        }
                                                    } else if (result.getResult()== Result.EnumResult.NoConnection) {
                                                        alertError(getString(R.string.error), getString(R.string.connection_error));
                                                    }
                                                }

                                                // Runs for every outcome of the date request,
                                                // including a null result.
                                                loading(false);
                                            }
                                        });
                                    }else {
                                        loading(false);
                                    }
                                }else if (result.getResult()== Result.EnumResult.NoConnection) {
                                    alertError(getString(R.string.error), getString(R.string.connection_error));
                                }else {
                                    loading(false);
                                }
                            }
                        });
                    }else {
                        loading(false);
                    }
                } else if (result.getResult()== Result.EnumResult.NoConnection) {
                    alertError(getString(R.string.error), getString(R.string.connection_error));
                } else {
                    loading(false);
                }
            }
        });
    }

    /**
     * With force true the list is reloaded even after the first load; otherwise only the first
     * call after onCreate does anything. The adapter is rebuilt inside the callback, so a repeated
     * load replaces the entries instead of appending to them.
     */
    private void init_state(boolean force) {
        if (firstOpen || force) {
            firstOpen = false;
            fileHeaderAdapter = new FileHeaderAdapter(this, -1);
            CommandGetFileNames command = new CommandGetFileNames(0);
            loading(true);
            Engine.get().sendCommand(command, new DataCallbackFileNames() {
                @Override
                public void act(Result<CommandGetFileNames> result) {
                    fileHeaderAdapter = new FileHeaderAdapter(FileHeaderSelectActivity.this, -1);
                    if (result.getResult() == Result.EnumResult.Success) {
                        // entries are separated by "@#", each one is "number:name"
                        String[] catNames = result.getStringData().split("@#");
                        // Category numbers come from an entry's position, not from the number
                        // before the colon. For "1:a@#junk@#3:c" the counter still advances on
                        // "junk", so "c" gets 3.
                        int catNoCounter = 0;
                        for (String catNameAndNo : catNames) {
                            catNoCounter++;
                            String[] catNameAndNoArray = catNameAndNo.split(":");
                            // Entries without exactly one colon are skipped, such as empty entries
                            // or names that contain ':'.
                            if (catNameAndNoArray.length == 2) {
                                fileHeaderAdapter.add(new FileCatModel(catNoCounter, catNameAndNoArray[1].replace("$", "")));
                            }
                        }
                        files_cat.setAdapter(fileHeaderAdapter);
                        fileHeaderAdapter.notifyDataSetChanged();
                        loading(false);
                        alertHide();
                    }else {
                        if (result.getResult() == Result.EnumResult.NoConnection) {
                            alertError(getString(R.string.error), getString(R.string.connection_error));
                        }
                        // step is always 1 when this runs, so retryClicked answers the retry with
                        // a forced reload.
                        retry(true);
                    }
                }
            });


            // A click opens the file browser with the chosen category's number under the extra
            // "key". The listener is set again on each load and replaces the previous one.
            files_cat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(FileHeaderSelectActivity.this, FileBrowserActivity_.class);
                    intent.putExtra("key", fileHeaderAdapter.getItem(position).getCatNo());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void retryClicked() {
        super.retryClicked();
        // 0 re-runs the print check, 1 forces a category reload, and -1 re-sends print off.
        if (step== 0) {
            check();
        }
        if (step== 1) {
            init_state(true);
        }
        if (step== -1) {
            off_btn();
        }
    }

    public void check() {
        CommandPrintOnCheck command = new CommandPrintOnCheck();
        // Main content stays hidden until the device reply says printing is not on.
        main_content.setVisibility(View.GONE);
        Engine.get().sendCommand(command, new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.Success) {
                    step = 1;

                    // The reply is upper-cased with Locale.ROOT, so "on" in any letter case
                    // matches whatever the device locale. Any reply containing ON counts, e.g.
                    // "PRINT ON".
                    if (result.getStringData().toUpperCase(Locale.ROOT).contains("ON")) {
                        main_content.setVisibility(View.GONE);
                        print_ready_on.setVisibility(View.VISIBLE);
                    }else {
                        main_content.setVisibility(View.VISIBLE);
                        print_ready_on.setVisibility(View.GONE);
                        // This call is not forced: categories load only on first open, and later
                        // resumes just show the existing list.
                        init_state(false);
                    }
                }else {
                    if (result.getResult() == Result.EnumResult.NoConnection) {
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }
                    retry(true);
                }
            }
        });
    }

    public void off_btn() {
        CommandPrintOff command = new CommandPrintOff();
        Engine.get().sendCommand(command, new DataCallbackFileWrite() {
            @Override
            public void act(Result<CommandWriteFile> result) {
                if (result.getResult() == Result.EnumResult.Success) {
                    main_content.setVisibility(View.VISIBLE);
                    print_ready_on.setVisibility(View.GONE);
                    // step is set to 1 before the forced reload, so a failing reload is retried as
                    // a reload rather than as another print-off.
                    step = 1;
                    init_state(true);
                }else {
                    if (result.getResult() == Result.EnumResult.NoConnection) {
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }
                    Toast.makeText(CurrentApplication.getAppContext(), getText(R.string.error), Toast.LENGTH_SHORT).show();
                    main_content.setVisibility(View.GONE);
                    print_ready_on.setVisibility(View.VISIBLE);
                    // -1 makes the next retryClicked re-send the print-off command.
                    step = -1;
                    retry(true);
                }
            }
        });

    }

    @Override
    public void loading(boolean status) {
        super.loading(status);
        // Category clicks are disabled while a request is in progress and enabled again when
        // loading ends.
        files_cat.setClickable(!status);
    }

    public void excel_click(View view) {
        startActivity(ExcelActivity_.intent(FileHeaderSelectActivity.this).get());
    }

    public void on_click(View view) {
        CommandBackLightOn command = new CommandBackLightOn();
        // Sent without a callback, so the result is ignored; off_click below does the same.
        Engine.get().sendCommand(command, null);
    }

    public void off_click(View view) {
        CommandBackLightOff command = new CommandBackLightOff();
        Engine.get().sendCommand(command, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts from the print check, even when categories are already loaded.
        step = 0;
        check();
    }
}

/*
 * Test screen with eight buttons, each sending one command through the object returned by
 * Engine.get() and handling the reply in an anonymous DataCallback. onCreate sets the layout, runs
 * the base onCreate, gives the engine the application context, then binds each button id to one
 * method. The methods keep no state between presses: each builds a fresh command and callback, and
 * the reply is read only inside that callback.
 */
package com.selsatra.editor.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.selsatra.editor.CurrentApplication;
import com.selsatra.editor.R;
import com.selsatra.editor.callbacks.DataCallback;
import com.selsatra.editor.network.CommandBackLightOff;
import com.selsatra.editor.network.CommandBackLightOn;
import com.selsatra.editor.network.CommandGetFileName;
import com.selsatra.editor.network.CommandGetFileNames;
import com.selsatra.editor.network.CommandPrintCount;
import com.selsatra.editor.network.CommandReadSetting;
import com.selsatra.editor.network.CommandSerial;
import com.selsatra.editor.network.CommandSetFileName;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.network.Result;

import java.util.Date;

/**
 * Each button sends a single command through the shared Engine and reports the outcome in a toast.
 * Only NoConnection and Success produce a toast, and every other result kind passes silently.
 */
public class PrinterConnectActivity extends BaseActivity {

    /**
     * The reply handling here is repeated by every method below: the two checks are separate ifs,
     * but a Result carries one kind, so at most one toast appears per reply.
     */
    public void backLightOn() {
        Engine.get().sendCommand(new CommandBackLightOn(), new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.NoConnection) {
                    Toast.makeText(CurrentApplication.getAppContext(), "No Connection", Toast.LENGTH_SHORT).show();
                }
                if (result.getResult() == Result.EnumResult.Success) {
                    // The toast text is whatever getStringData returns for this reply.
                    Toast.makeText(CurrentApplication.getAppContext(), result.getStringData(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Differs from backLightOn only in the command object sent.
     */
    public void backLightOff() {
        Engine.get().sendCommand(new CommandBackLightOff(), new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.NoConnection) {
                    Toast.makeText(CurrentApplication.getAppContext(), "No Connection", Toast.LENGTH_SHORT).show();
                }
                if (result.getResult() == Result.EnumResult.Success) {
                    Toast.makeText(CurrentApplication.getAppContext(), result.getStringData(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Takes no arguments; the reply string itself is the only output.
     */
    public void readSerial() {
        Engine.get().sendCommand(new CommandSerial(), new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.NoConnection) {
                    Toast.makeText(CurrentApplication.getAppContext(), "No Connection", Toast.LENGTH_SHORT).show();
                }
                if (result.getResult() == Result.EnumResult.Success) {
                    Toast.makeText(CurrentApplication.getAppContext(), result.getStringData(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same reply handling; a success toast shows the returned string unchanged.
     */
    public void readPrintCount() {
        Engine.get().sendCommand(new CommandPrintCount(), new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.NoConnection) {
                    Toast.makeText(CurrentApplication.getAppContext(), "No Connection", Toast.LENGTH_SHORT).show();
                }
                if (result.getResult() == Result.EnumResult.Success) {
                    Toast.makeText(CurrentApplication.getAppContext(), result.getStringData(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void readFileNames() {
        // The argument 1 is handed to the command as is; readFileName and setFileName pass the
        // same value.
        Engine.get().sendCommand(new CommandGetFileNames(1), new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.NoConnection) {
                    Toast.makeText(CurrentApplication.getAppContext(), "No Connection", Toast.LENGTH_SHORT).show();
                }
                if (result.getResult() == Result.EnumResult.Success) {
                    Toast.makeText(CurrentApplication.getAppContext(), result.getStringData(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Another argument-free command whose success string is shown directly.
     */
    public void readSetting() {
        Engine.get().sendCommand(new CommandReadSetting(), new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.NoConnection) {
                    Toast.makeText(CurrentApplication.getAppContext(), "No Connection", Toast.LENGTH_SHORT).show();
                }
                if (result.getResult() == Result.EnumResult.Success) {
                    Toast.makeText(CurrentApplication.getAppContext(), result.getStringData(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void readFileName() {
        // Uses the same argument 1 as setFileName, so both commands act on that one value.
        Engine.get().sendCommand(new CommandGetFileName(1), new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.NoConnection) {
                    Toast.makeText(CurrentApplication.getAppContext(), "No Connection", Toast.LENGTH_SHORT).show();
                }
                if (result.getResult() == Result.EnumResult.Success) {
                    Toast.makeText(CurrentApplication.getAppContext(), result.getStringData(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setFileName() {
        // The name is a fixed prefix, a space and the current time in epoch milliseconds, so each
        // press normally sends a different name; two presses within one millisecond would repeat
        // it.
        Engine.get().sendCommand(new CommandSetFileName(1, "Jordan " + new Date().getTime()), new DataCallback() {
            @Override
            public void act(Result result) {
                if (result.getResult() == Result.EnumResult.NoConnection) {
                    Toast.makeText(CurrentApplication.getAppContext(), "No Connection", Toast.LENGTH_SHORT).show();
                }
                if (result.getResult() == Result.EnumResult.Success) {
                    Toast.makeText(CurrentApplication.getAppContext(), result.getStringData(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The findViewById calls below depend on this layout being set first.
        setContentView(R.layout.activity_printerconnect);
        super.onCreate(savedInstanceState);
        // Started by its component name, this screen may be the first to use the engine.
        Engine.get().setContext(CurrentApplication.getAppContext());
        // Buttons map in order to: backlight on, backlight off, serial, print count, file names,
        // setting, file name, set file name. Each id must exist in the layout, or findViewById
        // returns null and setOnClickListener throws during onCreate.
        findViewById(R.id.btn_click).setOnClickListener(v -> backLightOn());
        findViewById(R.id.btn_click2).setOnClickListener(v -> backLightOff());
        findViewById(R.id.btn_click3).setOnClickListener(v -> readSerial());
        findViewById(R.id.btn_click4).setOnClickListener(v -> readPrintCount());
        findViewById(R.id.btn_click5).setOnClickListener(v -> readFileNames());
        findViewById(R.id.btn_click6).setOnClickListener(v -> readSetting());
        findViewById(R.id.btn_click7).setOnClickListener(v -> readFileName());
        findViewById(R.id.btn_click8).setOnClickListener(v -> setFileName());
    }

}

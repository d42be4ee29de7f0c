/*
 * Lazily creates one shared wrapper around a private SharedPreferences file for string values.
 * setContext must run before the first get(), since the constructor reads the static context;
 * calling it again drops the cached instance, so the next get() rebuilds against the new context.
 */
package com.selsatra.editor.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceMgr {

    private static Context context;
    private static PreferenceMgr preferenceMgr;

    private SharedPreferences sharedPreferences;

    private PreferenceMgr() {
        sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    public static PreferenceMgr get() {
        if (preferenceMgr == null) {
            preferenceMgr = new PreferenceMgr();
        }

        return preferenceMgr;
    }

    public static void setContext(Context context) {
        PreferenceMgr.context = context;
        preferenceMgr = null;
    }

    public String getString(String key) {
        // Missing keys read as an empty string.
        return sharedPreferences.getString(key, "");
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }
}

/*
 * Keeps the application context in a static field from onCreate until onTerminate, so code without
 * its own Context can reach it and its resources. The same context is handed to PreferenceMgr at
 * startup.
 */
package com.selsatra.editor;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.StrictMode;

import com.selsatra.editor.preference.PreferenceMgr;

public class CurrentApplication extends Application {

    public static final String MODE_TEST = "NO_HD";
    private static volatile Context context;

    /**
     * Keeps  {@link Context}.
     *
     * @return {@link Context}
     */
    public static Context getAppContext() {
        return context;
    }

    public static Resources getResource() {
        return context.getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        context = getApplicationContext();
        PreferenceMgr.setContext(context);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        context = null;
    }

    /**
     * True only when BuildConfig.MODE equals MODE_TEST; with MODE set to "HD" it returns false.
     */
    public static boolean IsNoHd() {
        return MODE_TEST.equals(BuildConfig.MODE);

    }
}

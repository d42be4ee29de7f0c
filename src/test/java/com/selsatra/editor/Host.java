package com.selsatra.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selsatra.editor.activity.PrinterSelectActivity_;

import com.selsatra.editor.network.Command;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.network.Result;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import printerstub.PrinterStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the app's host for the start and the tests: the printer stand-in on this machine, Wi-Fi and
 * location switched on, permissions granted, a scan that finds the printer's network, and screens
 * started as the app asks for them.
 */
public final class Host {

    private static PrinterStandIn printer;
    private static ServerSocket device;

    private Host() {
    }

    /** Starts a fresh printer stand-in for the network name, and a phone that can find it. */
    public static void setUp(String network) throws Exception {
        tearDown();
        Application app = RuntimeEnvironment.getApplication();
        printer = new PrinterStandIn(network, app.getResources().getInteger(R.integer.port));
        printer.start();
        // The engine is the app's process-wide singleton; each test is a new process.
        Field engine = Engine.class.getDeclaredField("instance");
        engine.setAccessible(true);
        engine.set(null, null);
        HostNetwork.joined = null;
        HostNetwork.phoneAddress = 0;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ScanResult found = new ScanResult();
        found.SSID = network;
        found.BSSID = "02:00:00:00:00:01";
        shadowOf(wifi).setScanResults(Collections.singletonList(found));
    }

    /** Stops the printer stand-in, or the device in its place. */
    public static void tearDown() {
        if (printer != null) {
            printer.close();
            printer = null;
        }
        if (device != null) {
            try {
                device.close();
            } catch (IOException ignored) {
                // Closed already.
            }
            device = null;
        }
    }

    /**
     * Puts a plain device on the printer's address in place of the stand-in, for a printer that
     * answers what the stand-in does not: it answers each request line of one connection with
     * answer(request). Returns the requests as they arrive.
     */
    public static List<String> device(Function<String, String> answer) throws IOException {
        tearDown();
        List<String> requests = new CopyOnWriteArrayList<>();
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.port)));
        device = server;
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                for (String request; (request = in.readLine()) != null; ) {
                    requests.add(request);
                    socket.getOutputStream().write(answer.apply(request).getBytes(StandardCharsets.ISO_8859_1));
                }
            } catch (IOException ignored) {
                // The device was closed.
            }
        });
        thread.setDaemon(true);
        thread.start();
        return requests;
    }

    /** Starts an activity as the system does for an intent, up to its first resume. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A start(Intent intent) {
        try {
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the app asked for last. */
    public static <A extends Activity> A next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return start(intent);
    }

    /**
     * Chooses the printer as a user does: the printer selection lists the scanned network, a tap
     * on it opens the password dialog, and confirming it with the field as it is joins the network.
     * Returns the home screen that opens then.
     */
    public static Activity home() {
        Activity select = start(PrinterSelectActivity_.intent(RuntimeEnvironment.getApplication()).get());
        // The scan starts after up to 5 s; nothing waits on the printer meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf((GridView) select.findViewById(R.id.printer_grid)).performItemClick(0);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(select::isFinishing);
        return next();
    }

    /** Lets time pass on the main thread, in step with the real time the engine's thread uses. */
    public static void pass(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        throw new AssertionError("timed out");
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends a command through the app's engine, as a screen does, and returns its result once it is
     * in. An engine that is busy with a screen's own command is asked again.
     */
    public static Result<?> send(Command command) {
        Result<?>[] out = {new Result<>(Result.EnumResult.Busy, null)};
        waitFor(() -> {
            if (out[0] != null && out[0].getResult() == Result.EnumResult.Busy) {
                out[0] = null;
                Engine.get().sendCommand(command, r -> out[0] = r);
            }
            return out[0] != null && out[0].getResult() != Result.EnumResult.Busy;
        });
        return out[0];
    }

    /** Taps the item with the title in the popup menu on screen. */
    public static void menu(String title) {
        pass(40);
        for (View v : views(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())) {
            if (v instanceof ListView) {
                ListView list = (ListView) v;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                        list.performItemClick(null, i, 0);
                        pass(40);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** A view and every view below it. */
    public static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The texts that the visible views of a screen show, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

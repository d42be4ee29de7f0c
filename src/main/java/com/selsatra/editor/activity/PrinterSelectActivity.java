/*
 * Lets the user pick a printer's Wi-Fi network and join it, then moves on to
 * FileHeaderSelectActivity_ once the connection looks like a printer. On each resume, init_state
 * does one of two things: it fills the grid with a fixed list when CurrentApplication.IsNoHd() is
 * true, or it registers three broadcast receivers and schedules update_state. update_state walks a
 * three-step state (0 Wi-Fi off, 1 GPS off, 2 ready); in state 2 it starts a scan whose receiver
 * adds networks to the grid. Tapping a network opens a password dialog and connectToWifiInner
 * joins it, after which the network-state receiver checks the SSID or queries the device with
 * CommandSerial before leaving. onPause undoes the registrations through deInit_state, and the
 * state field also decides what wifi_btn_click opens.
 */
package com.selsatra.editor.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selsatra.editor.CurrentApplication;
import com.selsatra.editor.R;
import com.selsatra.editor.adapters.PrinterSelectAdapter;
import com.selsatra.editor.biz.PermissionMgr;
import com.selsatra.editor.callbacks.DataCallback;
import com.selsatra.editor.model.PrinterSelectModel;
import com.selsatra.editor.network.CommandSerial;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.network.Result;
import com.selsatra.editor.preference.PreferenceMgr;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PrinterSelectActivity extends BaseActivity {

    GridView printer_grid;

    TextView warning_text;

    TextView wifi_select_printer;

    TextView no_printer_found;

    LinearLayout wifi_warning;

    LinearLayout wifi_select;

    AlertDialog.Builder dialogBuilder;

    Engine engine;

    LocationManager location = null;

    boolean firstTried = false;
    /**
     * 0 means Wi-Fi is off, 1 means the GPS provider is off and 2 means both are on and a scan may
     * run; update_state and the receivers set it, and wifi_btn_click reads it.
     */
    int state = 0;

    PrinterSelectAdapter printerSelectAdapter;

    /**
     * Replaced by the platform's latest results on each scan broadcast; in the IsNoHd branch it
     * holds the placeholder list instead.
     */
    List<ScanResult> scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content is set before super.onCreate, and the view fields used later by init_state are
        // assigned while the content is set.
        setContentView(R.layout.activity_printerselect);
        super.onCreate(savedInstanceState);

        dialogBuilder = new AlertDialog.Builder(context)
                .setTitle("مجوز دسترسی")
                .setMessage("برای استفاده از برنامه نیاز به تایید برخی از دسترسی ها توسط شما میباشد." +
                        " در ادامه دسترسی های خواسته شده را تایید نمایید.")
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and is paired with deInit_state in onPause, so the receivers only
        // live while the activity is in front.
        init_state();
    }

    @Override
    protected void onPause() {
        super.onPause();
        deInit_state();
    }

    /**
     * Must stay in step with init_state, which registers the three receivers only in the non-NoHd
     * branch and only after the permission check, and with update_state, which registers the scan
     * receiver.
     */
    private void deInit_state() {
        if (!CurrentApplication.IsNoHd()) {
            unregisterReceiver(broadcastReceiverForStateChange);
            unregisterReceiver(broadcastReceiverForProviderChange);
            unregisterReceiver(broadcastReceiverForNetworkStateChange);
            if (wifiScanReceiver != null) {
                unregisterReceiver(wifiScanReceiver);
                wifiScanReceiver = null;
            }
            printer_grid.setOnItemClickListener(null);
        }
    }

    private void init_state() {
        engine = Engine.get();
        engine.setContext(CurrentApplication.getAppContext());

        if (CurrentApplication.IsNoHd()) {
            // A new adapter is built on every resume in this branch, so the grid never keeps old
            // entries and holds at most the one placeholder.
            printerSelectAdapter = new PrinterSelectAdapter(this, -1);
            printer_grid.setAdapter(printerSelectAdapter);
            printer_grid.setOnItemClickListener(itemClickListener);

            scanResult = new ArrayList<ScanResult>();
            ScanResult placeholder = null;
            // The placeholder is only built on API 30 and up; below that the list stays empty and
            // update_text_of_select_list shows no_printer_found.
            if (Build.VERSION.SDK_INT >= 30) {
                placeholder = new ScanResult();
                placeholder.BSSID = "DUMMY";
                placeholder.SSID = "DUMMY";
            }
            if (placeholder != null) {
                scanResult.add(placeholder);
            }

            for (int i = 0; i < scanResult.size(); i++) {
                ScanResult result = scanResult.get(i);
                printerSelectAdapter.add(new PrinterSelectModel(result.SSID, result.BSSID, R.drawable.redp));
            }

            printerSelectAdapter.notifyDataSetChanged();
            update_text_of_select_list();

            // update_state never runs in this branch, so the warning layout and the scan are
            // skipped and the list is shown directly.
            wifi_select.setVisibility(View.VISIBLE);
        } else {
            if (location == null) {
                location = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            }

            // The adapter is created once and kept across resumes, so scan entries accumulate; the
            // BSSID check in the scan receiver keeps them from repeating.
            if (printerSelectAdapter == null) {
                printerSelectAdapter = new PrinterSelectAdapter(this, -1);
                printer_grid.setAdapter(printerSelectAdapter);
            }

            // When this check reports false, the method returns before any receiver is registered
            // and initState stays false; onRequestPermissionsResult calls init_state again after a
            // full grant.
            if (!PermissionMgr.checkPermissions(this,
                    android.Manifest.permission.ACCESS_WIFI_STATE,
                    android.Manifest.permission.CHANGE_WIFI_STATE,
                    android.Manifest.permission.CHANGE_NETWORK_STATE,
                    android.Manifest.permission.INTERNET))
                return;
            // Marks that the receivers are set up; onRequestPermissionsResult uses it to choose
            // between re-running init_state and calling update_state.
            initState = true;

            IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(broadcastReceiverForStateChange, intentFilter);

            IntentFilter intentFilterForProvider = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(broadcastReceiverForProviderChange, intentFilterForProvider);

            IntentFilter intentFilterForNetworkStateChange = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(broadcastReceiverForNetworkStateChange, intentFilterForNetworkStateChange);

            // The click listener is only attached once the permissions pass; deInit_state clears
            // it again.
            printer_grid.setOnItemClickListener(itemClickListener);

            // firstTried turns true after 4 s, or earlier when the network receiver finds a
            // printer. poll checks every second and runs update_state once it is set, so the first
            // check comes 1 to about 5 s after resume. firstTried is never cleared, so later
            // resumes check after 1 s.
            Handler handler = new Handler();
            Runnable markTried = new Runnable() {
                @Override
                public void run() {
                    firstTried = true;
                }
            };

            handler.postDelayed(markTried, 4000);

            handler = new Handler();
            final Handler finalHandler = handler; // Variable access in inner class
            Runnable poll = new Runnable() {
                @Override
                public void run() {
                    if (firstTried) {
                        update_state();
                    } else {
                        finalHandler.postDelayed(this, 1000);
                    }
                }
            };

            handler.postDelayed(poll, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // wifi_btn_click opens the Wi-Fi settings with request 1 and the location settings with
        // request 2, so returning from either re-reads Wi-Fi and GPS state.
        if (requestCode > 0)
            update_state();
    }

    /**
     * Password of the last connect attempt; it is saved under "wifipw" only when a connected SSID
     * starting with "TEK- is seen, so the dialog pre-fills with the last password that reached
     * such a network.
     */
    private String oldPassword;

    BroadcastReceiver broadcastReceiverForStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Only the switch to off is handled here; Wi-Fi being turned on is picked up by the
            // next update_state from a resume or a settings result.
            if (!engine.getWifi().isWifiEnabled()) {
                state = 0;
                update_state();
            }
        }
    };

    BroadcastReceiver broadcastReceiverForNetworkStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    // A missing networkInfo extra skips the whole check.
                    NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get("networkInfo");
                    if (networkInfo != null) {
                        if (networkInfo.getTypeName().equals("WIFI")) {
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                if (engine.getWifi().getConnectionInfo() != null) {
                                    // The platform wraps UTF-8 SSIDs in double quotes, which is
                                    // why the prefix test below starts with a quote; setKind
                                    // receives the same upper-cased, quoted name.
                                    engine.setKind(engine.getWifi().getConnectionInfo().getSSID().toUpperCase(Locale.ROOT));
                                    // A name beginning with TEK- counts as a printer at once: the
                                    // password is remembered, the poll is released and the
                                    // activity hands over to FileHeaderSelectActivity_.
                                    if (engine.getWifi().getConnectionInfo().getSSID().toUpperCase(Locale.ROOT).startsWith("\"TEK-")) {
                                        PreferenceMgr.get().setString("wifipw", oldPassword);
                                        firstTried = true;
                                        startActivity(FileHeaderSelectActivity_.intent(PrinterSelectActivity.this).get());
                                        finish();
                                    } else {
                                        if (engine.getWifi().getConnectionInfo().getIpAddress() > 0) {
                                            BigInteger b = BigInteger.valueOf(engine.getWifi().getConnectionInfo().getIpAddress());
                                            byte[] addressBytes = b.toByteArray();
                                            try {
                                                InetAddress address = InetAddress.getByAddress(addressBytes);
                                                address = InetAddress.getByAddress(addressBytes);
                                                // the address bytes are reversed, so this matches 192.168.4.x
                                                if (address.getHostAddress().endsWith("4.168.192")) {

                                                    // On that subnet, the device is asked through the
                                                    // engine with CommandSerial. A reply starting with
                                                    // TEK, in any case, opens FileHeaderSelectActivity_,
                                                    // while a null or other reply only releases the
                                                    // poll.
                                                    CommandSerial commandSerial = new CommandSerial();
                                                    engine.sendCommand(commandSerial, new DataCallback() {
                                                        @Override
                                                        public void act(Result result) {
                                                            firstTried = true;
                                                            if (result != null && result.getStringData() != null) {
                                                                if (result.getStringData().toUpperCase(Locale.ROOT).startsWith("TEK")) {
                                                                    startActivity(FileHeaderSelectActivity_.intent(PrinterSelectActivity.this).get());
                                                                    finish();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (UnknownHostException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    BroadcastReceiver broadcastReceiverForProviderChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Only the GPS-off switch is handled; the Wi-Fi check picks 0 or 1, and update_state
            // recomputes the state anyway.
            if (!location.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (!engine.getWifi().isWifiEnabled()) {
                    state = 0;
                    update_state();
                } else {
                    state = 1;
                    update_state();
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionMgr.PERMISSION_REQUESTED: {
                // A single denial ends the handling: the rationale dialog is shown unless the
                // activity is finishing, and its agree button re-runs the check with the same four
                // permissions.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        if (!isFinishing()) {
                            dialogBuilder.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionMgr.checkPermissions(PrinterSelectActivity.this,
                                            android.Manifest.permission.ACCESS_WIFI_STATE,
                                            android.Manifest.permission.CHANGE_WIFI_STATE,
                                            android.Manifest.permission.CHANGE_NETWORK_STATE,
                                            android.Manifest.permission.INTERNET);
                                }
                            }).show();
                        }
                        return;
                    }
                }
                // After a full grant, an init_state that stopped early is run again; if it now
                // passes it sets initState, and update_state starts at once instead of waiting for
                // the poll.
                if (!initState)
                    init_state();
                if (initState)
                    update_state();
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Checks Wi-Fi first and then the GPS provider, showing the matching warning and setting state
     * to 0 or 1. Only when both are on does it show the list and set state 2. If the location
     * permissions are also held, it registers a fresh scan receiver and calls startScan, whose
     * results arrive later through that receiver.
     */
    private void update_state() {
        if (!engine.getWifi().isWifiEnabled()) {
            wifi_warning.setVisibility(View.VISIBLE);
            warning_text.setText(R.string.wifi_on_plz);
            wifi_select.setVisibility(View.GONE);
            state = 0;
        } else if (!location.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            wifi_warning.setVisibility(View.VISIBLE);
            warning_text.setText(R.string.location_on_plz);
            wifi_select.setVisibility(View.GONE);
            state = 1;
        } else {
            wifi_warning.setVisibility(View.GONE);
            wifi_select.setVisibility(View.VISIBLE);

            update_text_of_select_list();

            state = 2;

            if (PermissionMgr.checkPermissions(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                // One scan receiver at a time: the one of an earlier call goes first.
                if (wifiScanReceiver != null) {
                    unregisterReceiver(wifiScanReceiver);
                }
                wifiScanReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        // Results are read before the success check, so scanResult is replaced
                        // even when the scan did not update, but the grid only changes when
                        // resultsUpdated is true.
                        scanResult = engine.getWifi().getScanResults();

                        boolean success = true;
                        // Below API 23 the extra is not read and every broadcast counts as a
                        // success.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            success = intent.getBooleanExtra("resultsUpdated", false);
                        }

                        if (success) {
                            for (int i = 0; i < scanResult.size(); i++) {
                                ScanResult result = scanResult.get(i);

                                // BSSID is the key: a network seen in an earlier scan is not added
                                // again, and entries that drop out of later scans stay in the
                                // grid.
                                if (printerSelectAdapter.findByBSSID(result.BSSID) == null) {
                                    printerSelectAdapter.add(new PrinterSelectModel(result.SSID, result.BSSID, R.drawable.redp));
                                }
                            }
                            printerSelectAdapter.notifyDataSetChanged();
                            update_text_of_select_list();
                        }
                    }
                };

                IntentFilter intentFilterForScanResult = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                registerReceiver(wifiScanReceiver, intentFilterForScanResult);

                engine.getWifi().startScan();
            }
        }
    }

    /**
     * Shows either no_printer_found or the select prompt by the adapter's item count; with no
     * adapter yet, both are left as they are.
     */
    private void update_text_of_select_list() {
        if (printerSelectAdapter == null)
            return;
        if (printerSelectAdapter.getCount() == 0) {
            no_printer_found.setVisibility(View.VISIBLE);
            wifi_select_printer.setVisibility(View.GONE);
        } else {
            no_printer_found.setVisibility(View.GONE);
            wifi_select_printer.setVisibility(View.VISIBLE);
        }
    }

    boolean initState = false;

    /** Registered by update_state for the scan it starts, until the next one or the pause. */
    BroadcastReceiver wifiScanReceiver;

    /**
     * Called by the wifi_btn click. In state 0, API 29 and up opens the Wi-Fi settings; below that
     * Wi-Fi is switched on directly and update_state recomputes the state. That may leave it at 1,
     * so the location branch runs in the same call. Any exception keeps the state and refreshes
     * the warning.
     */
    public void wifi_btn_click() {
        if (state == 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                } else {

                    engine.getWifi().setWifiEnabled(true);
                    state = 1;
                    update_state();
                }
            } catch (Exception e) {
                state = 0;
                update_state();
            }
        }
        if (state == 1) {
            try {
                // Request code 2 comes back through onActivityResult, which runs update_state
                // again.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
            } catch (Exception e) {
                state = 1;
                update_state();
            }
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // In the IsNoHd branch any tapped item, the placeholder included, goes straight to
            // FileHeaderSelectActivity_ without connecting.
            if (CurrentApplication.IsNoHd()) {
                startActivity(FileHeaderSelectActivity_.intent(PrinterSelectActivity.this).get());
                finish();
            } else {
                // The item's name is used as the SSID, with the R.string.password text as the
                // fallback password.
                connectToWifi(printerSelectAdapter.getItem(position).getName(),
                        CurrentApplication.getResource().getString(R.string.password));
            }
        }
    };

    /**
     * Shows a password dialog pre-filled with the saved "wifipw" value; the password argument is
     * only used when the field is left empty.
     */
    private void connectToWifi(final String ssid, final String password) {
        final View passwordView = View.inflate(this, R.layout.partial_password, null);
        final String[] pass = {""};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        ((EditText) passwordView.findViewById(R.id.password)).setText(PreferenceMgr.get().getString("wifipw"));
        builder.setView(passwordView);
        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pass = ((EditText) passwordView.findViewById(R.id.password)).getText().toString();
                // Empty input falls back to the given password, and 1 to 7 characters are refused
                // with a toast so nothing connects: abc is rejected while abcdefgh is sent.
                if (pass.equals("") || pass.length() >= 8) {
                    connectToWifiInner(ssid,
                            pass.equals("") ? password : pass);
                } else {
                    Toast.makeText(PrinterSelectActivity.this, "طول پسورد بیشتر از 8 کاراکتر می باشد", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void connectToWifiInner(String ssid, String password) {
        // Kept so the network receiver can save it once a TEK- network connects.
        oldPassword = password;

        // Below API 29 the network is added to the system list and switched to; from API 29 a
        // network request is made instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                WifiConfiguration conf = new WifiConfiguration();
                // WifiConfiguration expects the SSID and pre-shared key in double quotes; an empty
                // password configures an open network.
                conf.SSID = "\"" + ssid + "\"";

                if (password.equals("")) {
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                } else {
                    conf.preSharedKey = "\"" + password + "\"";
                }
                int netId = engine.getWifi().addNetwork(conf);
                // disconnect, then enableNetwork with true, then reconnect, makes the device leave
                // its current network and join the added one.
                engine.getWifi().disconnect();
                engine.getWifi().enableNetwork(netId, true);
                engine.getWifi().reconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid);
            // An empty password sets no passphrase, which asks for an open network.
            if (!password.equals("")) {
                builder.setWpa2Passphrase(password);
            }

            final WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();

            final NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    // Binding the process routes the app's later network traffic over this Wi-Fi
                    // network; the other callbacks only pass on to super.
                    connectivityManager.bindProcessToNetwork(network);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }
            });
        }
    }
}

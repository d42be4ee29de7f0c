package com.selsatra.editor;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The host's Wi-Fi scan (registered in robolectric.properties): a scan reports the networks set
 * with setScanResults as fresh results, as a phone's scan does.
 */
@Implements(WifiManager.class)
public class HostWifi extends ShadowWifiManager {

    @Implementation
    @Override
    protected boolean startScan() {
        new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)));
        return true;
    }
}

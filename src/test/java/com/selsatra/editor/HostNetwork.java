package com.selsatra.editor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's Wi-Fi network (registered in robolectric.properties). A request for a named network
 * (WifiNetworkSpecifier) joins it: the phone's connection info names it and a connected-network
 * broadcast follows. Every request then sees the network available, which on this machine reaches
 * the printer stand-in on loopback.
 */
@Implements(ConnectivityManager.class)
public class HostNetwork extends ShadowConnectivityManager {

    /** The configuration of the last network the app asked to join, or null. */
    public static WifiConfiguration joined;
    /** The phone's IPv4 address on a joined network, as WifiInfo gives it (little-endian). */
    public static int phoneAddress;

    @Implementation
    @Override
    protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        super.requestNetwork(request, callback);
        if (request.getNetworkSpecifier() instanceof WifiNetworkSpecifier) {
            joined = ((WifiNetworkSpecifier) request.getNetworkSpecifier()).wifiConfiguration;
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(joined.SSID.replace("\"", ""));
            try {
                shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[]{
                        (byte) phoneAddress, (byte) (phoneAddress >> 8), (byte) (phoneAddress >> 16), (byte) (phoneAddress >> 24)}));
            } catch (java.net.UnknownHostException e) {
                throw new IllegalStateException(e);
            }
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(connected, "mTypeName", "WIFI");
            new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(
                    new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected)));
        }
        callback.onAvailable(ShadowNetwork.newInstance(1));
    }
}

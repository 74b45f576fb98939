/*
 * Tests the activity's Wi-Fi queries, scanning and connecting against Robolectric's WifiManager.
 * connectTo sets the connection info and broadcasts a network state change, then idles so that the
 * activity has handled it.
 */
package com.torsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import host.NativeSide;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

public class WifiTest extends LaunchedActivityTest {
    private ShadowWifiManager wifi() {
        return shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class));
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi().setConnectionInfo(info);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle();
    }

    @Test
    public void tellsTheConnectedNetwork() {
        launch(new Intent(Intent.ACTION_MAIN));
        connectTo("Home");
        // The SSID comes back in quotes, but isConnectedToWiFi compares it with the bare name.
        assertEquals("\"Home\"", activity.getConnectedWiFiSSID());
        assertTrue(activity.isConnectedToWiFi("Home"));
        assertFalse(activity.isConnectedToWiFi("Cafe"));
    }

    @Test
    public void scansForNetworks() {
        launch(new Intent(Intent.ACTION_MAIN));
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        wifi().setScanResults(List.of(cafe));
        // The scan finishes on the main looper, which then reports wifiScanningFinished and holds
        // the results.
        activity.refreshWifiNetworkListAsync();
        idle();
        assertEquals(List.of("wifiScanningFinished()"), NativeSide.CALLS);
        assertEquals(List.of(cafe), activity.getFullWifiNetworkList());
    }

    @Test
    public void connectsOrTimesOut() {
        launch(new Intent(Intent.ACTION_MAIN));
        activity.connectToWiFi("Home", "secret");
        // The first attempt succeeds once the network state broadcast shows Home as connected.
        connectTo("Home");
        activity.connectToWiFi("Cafe", "");
        // Cafe never connects, so advancing the looper by 40 s lets the attempt end with a TIMEOUT
        // result.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertEquals(List.of("connectToWiFiResult(Home, true, )", "connectToWiFiResult(Cafe, false, TIMEOUT)"), NativeSide.CALLS);
    }
}

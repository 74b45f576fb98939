// Stand-in for the WifiUtils library, which no registry here serves: the steps of a
// Wi-Fi scan or connection, each ending in start().
package com.thanosfisherman.wifiutils;

import android.net.wifi.ScanResult;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import java.util.List;

public interface WifiConnectorBuilder {
    void start();

    interface WifiUtilsBuilder {
        /** True when the current connection is to this SSID. */
        boolean isWifiConnected(String ssid);

        WifiConnectorBuilder scanWifi(ScanResultsListener listener);

        WifiConnectionBuilder connectWith(String ssid, String password);
    }

    interface WifiConnectionBuilder {
        WifiConnectionBuilder setTimeout(long timeoutMillis);

        WifiConnectorBuilder onConnectionResult(ConnectionSuccessListener listener);
    }

    interface ScanResultsListener {
        void onScanResults(List<ScanResult> results);
    }
}

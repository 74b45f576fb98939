// Stand-in for the WifiUtils library, which no registry here serves: scans and connects over
// Android's WifiManager. Android quotes the SSIDs that it reports.
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

public final class WifiUtils implements WifiConnectorBuilder, WifiConnectorBuilder.WifiUtilsBuilder, WifiConnectorBuilder.WifiConnectionBuilder {
    private final Context mContext;
    private final WifiManager mWifiManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ScanResultsListener mScanListener = null;
    private String mSsid = null;
    private String mPassword = null;
    private long mTimeoutMillis = 30000;
    private ConnectionSuccessListener mConnectionListener = null;

    private WifiUtils(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtilsBuilder withContext(Context context) {
        return new WifiUtils(context);
    }

    @Override
    public boolean isWifiConnected(String ssid) {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    @Override
    public WifiConnectorBuilder scanWifi(ScanResultsListener listener) {
        mScanListener = listener;
        return this;
    }

    @Override
    public WifiConnectionBuilder connectWith(String ssid, String password) {
        mSsid = ssid;
        mPassword = password;
        return this;
    }

    @Override
    public WifiConnectionBuilder setTimeout(long timeoutMillis) {
        mTimeoutMillis = timeoutMillis;
        return this;
    }

    @Override
    public WifiConnectorBuilder onConnectionResult(ConnectionSuccessListener listener) {
        mConnectionListener = listener;
        return this;
    }

    /**
     * A scan hands the results to its listener once the scan results broadcast arrives; a
     * connection succeeds once the network state broadcast shows that SSID connected, and fails
     * when the network can't be added or enabled, or when the timeout passes first.
     */
    @Override
    public void start() {
        if (mScanListener != null) {
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mContext.unregisterReceiver(this);
                    mScanListener.onScanResults(mWifiManager.getScanResults());
                }
            }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            mWifiManager.startScan();
            return;
        }

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + mSsid + "\"";
        if (mPassword.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        else {
            config.preSharedKey = "\"" + mPassword + "\"";
        }
        int networkId = mWifiManager.addNetwork(config);
        if (networkId == -1) {
            mConnectionListener.failed(ConnectionErrorCode.NETWORK_NOT_ADDED);
        }
        else if (!mWifiManager.enableNetwork(networkId, true)) {
            mConnectionListener.failed(ConnectionErrorCode.NETWORK_NOT_ENABLED);
        }
        else {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isWifiConnected(mSsid)) {
                        finishConnecting(this, null);
                    }
                }
            };
            mContext.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            mHandler.postDelayed(() -> finishConnecting(receiver, ConnectionErrorCode.TIMEOUT), mTimeoutMillis);
        }
    }

    private void finishConnecting(BroadcastReceiver receiver, ConnectionErrorCode error) {
        mContext.unregisterReceiver(receiver);
        mHandler.removeCallbacksAndMessages(null);
        if (error == null) {
            mConnectionListener.success();
        }
        else {
            mConnectionListener.failed(error);
        }
    }
}

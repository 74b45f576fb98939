// Stand-in for the WifiUtils library, which no registry here serves: why connecting
// to a network failed.
package com.thanosfisherman.wifiutils.wifiConnect;

public enum ConnectionErrorCode {
    NETWORK_NOT_ADDED, NETWORK_NOT_ENABLED, TIMEOUT
}

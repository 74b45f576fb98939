// Stand-in for the WifiUtils library, which no registry here serves: the result of
// connecting to a network.
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void success();

    void failed(ConnectionErrorCode connectionErrorCode);
}

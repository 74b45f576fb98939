// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: receives
// each change of the purchaser info.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.PurchaserInfo;

public interface UpdatedPurchaserInfoListener {
    void onReceived(PurchaserInfo purchaserInfo);
}

// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: the
// entitlements bought so far.
package com.revenuecat.purchases;

public class PurchaserInfo {
    private final EntitlementInfos mEntitlements;

    PurchaserInfo(EntitlementInfos entitlements) {
        mEntitlements = entitlements;
    }

    public EntitlementInfos getEntitlements() {
        return mEntitlements;
    }
}

// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: an
// entitlement, active while its expiry (none for a purchase without one) has not passed.
package com.revenuecat.purchases;

import java.util.Date;

public class EntitlementInfo {
    private final String mIdentifier;
    private final Date mExpirationDate;

    EntitlementInfo(String identifier, Date expirationDate) {
        mIdentifier = identifier;
        mExpirationDate = expirationDate;
    }

    public String getIdentifier() { return mIdentifier; }

    public Date getExpirationDate() { return mExpirationDate; }

    public boolean isActive() {
        return mExpirationDate == null || mExpirationDate.after(new Date());
    }
}

// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: the
// catalogue's offerings by identifier.
package com.revenuecat.purchases;

import java.util.Map;

public class Offerings {
    private final Map<String, Offering> mOfferings;

    Offerings(Map<String, Offering> offerings) {
        mOfferings = offerings;
    }

    public Offering get(String identifier) {
        return mOfferings.get(identifier);
    }
}

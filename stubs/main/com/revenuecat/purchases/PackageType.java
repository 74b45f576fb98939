// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: the kind
// of a package, named by its lower-case identifier.
package com.revenuecat.purchases;

import java.util.Locale;

public enum PackageType {
    CUSTOM, LIFETIME, ANNUAL, MONTHLY, WEEKLY;

    public String getIdentifier() {
        // This stub gives "annual" where RevenueCat gives "$rc_annual".
        return name().toLowerCase(Locale.ROOT);
    }
}

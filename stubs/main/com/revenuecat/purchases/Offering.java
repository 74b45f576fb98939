// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: one
// offering of the catalogue and its packages.
package com.revenuecat.purchases;

import java.util.ArrayList;
import java.util.List;

public class Offering {
    private final String mIdentifier;
    private final List<Package> mPackages = new ArrayList<>();

    Offering(String identifier) {
        mIdentifier = identifier;
    }

    public List<Package> getAvailablePackages() {
        return mPackages;
    }

    public Package getPackage(String identifier) {
        for (Package item : mPackages) {
            if (item.getIdentifier().equals(identifier)) {
                return item;
            }
        }
        // A missing identifier gives null in this stub, while RevenueCat throws.
        return null;
    }
}

// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: a package
// of an offering: its store product and the entitlement that buying it unlocks.
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public class Package {
    private final String mIdentifier;
    private final PackageType mPackageType;
    private final SkuDetails mProduct;
    private final String mOffering;
    /**
     * RevenueCat's Package has no entitlement; purchasePackage here reads it.
     */
    private final String mEntitlement;

    public Package(String identifier, PackageType packageType, SkuDetails product, String offering, String entitlement) {
        mIdentifier = identifier;
        mPackageType = packageType;
        mProduct = product;
        mOffering = offering;
        mEntitlement = entitlement;
    }

    public String getIdentifier() { return mIdentifier; }

    public PackageType getPackageType() { return mPackageType; }

    public SkuDetails getProduct() { return mProduct; }

    public String getOffering() { return mOffering; }

    String getEntitlement() { return mEntitlement; }
}

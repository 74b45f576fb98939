/*
 * Tests that the activity passes RevenueCat offerings, purchases, restores and resume-time checks
 * on to the native side. launchWithCatalogue sets the key, launches, and adds a monthly
 * subscription and a lifetime product to the shared Purchases instance. The store is told whether
 * it takes payment, which controls whether a purchase is activated.
 */
package com.torsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PackageType;
import com.revenuecat.purchases.Purchases;

import host.NativeSide;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.Test;

public class PurchasesTest extends LaunchedActivityTest {
    private void launchWithCatalogue() throws Exception {
        // A key must be set before launch for the activity to configure purchases.
        System.setProperty("revcat.key", "key");
        launch(new Intent(Intent.ACTION_MAIN));
        Purchases store = Purchases.getSharedInstance();
        // The SKU JSON is parsed leniently, so unquoted names and values are accepted.
        store.addPackage(new Package("monthly", PackageType.MONTHLY, new SkuDetails("{sku: premium_1m, price: '2.99 EUR', subscriptionPeriod: P1M, type: subs}"), "premium", "premium"));
        store.addPackage(new Package("lifetime", PackageType.LIFETIME, new SkuDetails("{sku: premium_life, price: '29.99 EUR', type: inapp}"), "forever", "forever"));
    }

    @Test
    public void offersTheCataloguePackageByPackage() throws Exception {
        launchWithCatalogue();
        activity.requestProducts("premium");
        // An offering with no packages must produce a productError rather than an offer.
        activity.requestProducts("unknown");
        idle();

        assertEquals(2, NativeSide.CALLS.size());
        String offered = NativeSide.CALLS.get(0);
        assertTrue(offered.startsWith("productOfferingReceived(premium, {"));
        // Each package field is checked by name=value, so the order of fields in the reported map
        // does not matter.
        for (String field : new String[] { "identifier=monthly", "offering=premium", "packageType=monthly", "sku=premium_1m", "price=2.99 EUR", "subPeriod=P1M", "type=subs" }) {
            assertTrue(field, offered.contains(field));
        }
        assertEquals("productError(unknown, offering, no offerings available.)", NativeSide.CALLS.get(1));
        // The user id comes from the shared Purchases instance.
        assertEquals(Purchases.getSharedInstance().getAppUserID(), activity.getIAPUserId());
    }

    @Test
    public void activatesOnlyPaidPurchasesAndReportsThemOnRestoreAndResume() throws Exception {
        launchWithCatalogue();
        activity.purchaseProduct("premium", "monthly");
        idle();
        // A purchase for which the store takes no payment is reported as an error and activates
        // nothing.
        assertEquals(List.of("productError(premium, purchase, The store took no payment for monthly.)"), NativeSide.CALLS);

        NativeSide.CALLS.clear();
        Purchases.getSharedInstance().setStoreTakesPayment(true);
        activity.purchaseProduct("premium", "monthly");
        activity.purchaseProduct("forever", "lifetime");
        idle();
        String premium = NativeSide.CALLS.get(0);
        String expiry = premium.substring("productActivated(premium, ".length(), premium.length() - 1);
        long monthAhead = ZonedDateTime.now().plusMonths(1).toInstant().toEpochMilli();
        // The reported expiry is parsed in local time and must lie within 60 s of one month from
        // now.
        assertTrue(premium, Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiry).getTime() - monthAhead) < 60000);
        // A lifetime entitlement has no expiry and is reported with an all-zero date.
        String forever = "productActivated(forever, 0000-00-00 00:00:00)";
        // Each purchase is reported, then the update listener reports every active entitlement.
        assertEquals(List.of(premium, premium, forever, premium, forever), NativeSide.CALLS);

        NativeSide.CALLS.clear();
        activity.restorePurchases();
        idle();
        // Resuming checks entitlements again, so restore and resume each report both entitlements.
        controller.pause().resume();
        idle();
        assertEquals(List.of(premium, forever, premium, forever), NativeSide.CALLS);
    }
}

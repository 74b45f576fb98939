// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: an in-memory
// store with a catalogue that its caller fills (addPackage). It answers unpaid: purchasePackage fails
// unless a test's own call of setStoreTakesPayment lets the store take payment. Listeners are called
// on the main thread, after the call returns.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.revenuecat.purchases.interfaces.UpdatedPurchaserInfoListener;

import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Purchases {
    private static Purchases sSharedInstance = null;

    private final String mAppUserID = "anonymous:" + UUID.randomUUID();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Offering> mOfferings = new LinkedHashMap<>();
    private final Map<String, EntitlementInfo> mEntitlements = new LinkedHashMap<>();
    private UpdatedPurchaserInfoListener mUpdatedListener = null;
    private boolean mStoreTakesPayment = false;

    public static void setDebugLogsEnabled(boolean enabled) {
        // The stand-in writes no logs.
    }

    /** Makes the shared instance, with an app user id of its own. */
    public static Purchases configure(Context context, String apiKey) {
        // The context and API key are ignored here; RevenueCat uses the key with its servers.
        sSharedInstance = new Purchases();
        return sSharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sSharedInstance == null) {
            throw new IllegalStateException("Purchases.configure has not been called");
        }
        return sSharedInstance;
    }

    /** The stand-in's own: adds a package to its offering in the catalogue. */
    public void addPackage(Package item) {
        Offering offering = mOfferings.get(item.getOffering());
        if (offering == null) {
            offering = new Offering(item.getOffering());
            mOfferings.put(item.getOffering(), offering);
        }
        offering.getAvailablePackages().add(item);
    }

    /** The stand-in's own, for a test's own call only: whether the store takes payment. */
    public void setStoreTakesPayment(boolean takesPayment) {
        mStoreTakesPayment = takesPayment;
    }

    public String getAppUserID() {
        return mAppUserID;
    }

    public void setUpdatedPurchaserInfoListener(UpdatedPurchaserInfoListener listener) {
        mUpdatedListener = listener;
    }

    public void getOfferings(ReceiveOfferingsListener listener) {
        Offerings offerings = new Offerings(new LinkedHashMap<>(mOfferings));
        // This stub always answers onReceived; RevenueCat can answer onError.
        mMainHandler.post(() -> listener.onReceived(offerings));
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        PurchaserInfo purchaserInfo = purchaserInfo();
        mMainHandler.post(() -> listener.onReceived(purchaserInfo));
    }

    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        // This stub only rereads its in-memory entitlements; RevenueCat restores from the store.
        getPurchaserInfo(listener);
    }

    /**
     * A paid package activates its entitlement until now plus the product's subscription period, or
     * without expiry for a product that has none.
     */
    public void purchasePackage(Activity activity, Package item, MakePurchaseListener listener) {
        if (!mStoreTakesPayment) {
            PurchasesError error = new PurchasesError("The store took no payment for " + item.getIdentifier() + ".");
            mMainHandler.post(() -> listener.onError(error, false));
            return;
        }
        String period = item.getProduct().getSubscriptionPeriod();
        Date expiry = period.isEmpty() ? null : Date.from(ZonedDateTime.now().plus(Period.parse(period)).toInstant());
        mEntitlements.put(item.getEntitlement(), new EntitlementInfo(item.getEntitlement(), expiry));
        PurchaserInfo purchaserInfo = purchaserInfo();
        mMainHandler.post(() -> {
            listener.onCompleted(new Purchase(), purchaserInfo);
            if (mUpdatedListener != null) {
                mUpdatedListener.onReceived(purchaserInfo);
            }
        });
    }

    private PurchaserInfo purchaserInfo() {
        return new PurchaserInfo(new EntitlementInfos(new LinkedHashMap<>(mEntitlements)));
    }
}

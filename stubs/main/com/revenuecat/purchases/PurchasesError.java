// Stand-in for RevenueCat's purchases SDK, a billing service that is not rebuilt here: an error
// that a call answers with.
package com.revenuecat.purchases;

public class PurchasesError {
    private final String mMessage;

    PurchasesError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}

// Stand-in for Google Play billing's SkuDetails: a store product read from its JSON fields, named as
// the getters are ("price", "subscriptionPeriod", ...); a missing field reads as "".
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mFields;

    public SkuDetails(String json) throws JSONException {
        mFields = new JSONObject(json);
    }

    public String getDescription() { return mFields.optString("description"); }

    public String getFreeTrialPeriod() { return mFields.optString("freeTrialPeriod"); }

    public String getIconUrl() { return mFields.optString("iconUrl"); }

    public String getIntroductoryPrice() { return mFields.optString("introductoryPrice"); }

    public String getIntroductoryPricePeriod() { return mFields.optString("introductoryPricePeriod"); }

    public String getPrice() { return mFields.optString("price"); }

    public String getPriceCurrencyCode() { return mFields.optString("priceCurrencyCode"); }

    /**
     * This reads field "sku", while Play billing reads "productId".
     */
    public String getSku() { return mFields.optString("sku"); }

    /** An ISO 8601 period such as "P1M"; "" for a product that is no subscription. */
    public String getSubscriptionPeriod() { return mFields.optString("subscriptionPeriod"); }

    public String getTitle() { return mFields.optString("title"); }

    public String getType() { return mFields.optString("type"); }
}

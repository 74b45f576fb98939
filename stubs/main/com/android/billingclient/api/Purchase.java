// Stand-in for Google Play billing's Purchase, which this project only hands on: the store
// stand-in in com.revenuecat.purchases makes one for each purchase it takes.
package com.android.billingclient.api;

/**
 * Empty, unlike billing's Purchase, which has getters.
 */
public class Purchase {
}

// Part of the Google Play Billing stand-in: what the store sells and what the user owns.
// Empty unless a test's own call fills it; nothing in the app calls it.
package com.android.billingclient.api;

import java.util.HashMap;

public final class TestStore {

    static final HashMap<String, String> prices = new HashMap<>();
    static final HashMap<String, Purchase> owned = new HashMap<>();
    static boolean approveNext;

    /** Puts an in-app product with its price into the catalogue. */
    public static void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** Lets the next purchase flow of a product in the catalogue succeed. */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    public static void clear() {
        prices.clear();
        owned.clear();
        approveNext = false;
    }
}

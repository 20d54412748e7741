// Part of the Amazon in-app purchasing stand-in: what the store sells and what the user owns.
// Empty unless a test's own call fills it; nothing in the app calls it.
package com.amazon.device.iap;

import com.amazon.device.iap.model.Receipt;

import java.util.HashMap;

public final class TestStore {

    static final HashMap<String, String> prices = new HashMap<>();
    static final HashMap<String, Receipt> owned = new HashMap<>();
    static boolean approveNext;

    /** Puts a product with its price into the catalogue. */
    public static void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** Lets the next purchase of a product in the catalogue succeed. */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    public static void clear() {
        prices.clear();
        owned.clear();
        approveNext = false;
    }
}

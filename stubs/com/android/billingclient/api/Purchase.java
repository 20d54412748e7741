// Stand-in for Google Play Billing (not served by the registry): see README.
// A purchase as the stand-in records it; it is not signed.
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {
    private final String sku, packageName;
    private final String token = UUID.randomUUID().toString();
    private final long purchaseTime = System.currentTimeMillis();

    Purchase(String sku, String packageName) {
        this.sku = sku;
        this.packageName = packageName;
    }

    public String getOrderId() { return "order-" + token; }
    public String getSku() { return sku; }
    public String getPackageName() { return packageName; }
    public long getPurchaseTime() { return purchaseTime; }
    public String getPurchaseToken() { return token; }
    /**
     * Fixed false, which matches Play only for the one-time products the stub records.
     */
    public boolean isAutoRenewing() { return false; }
    public String getSignature() { return ""; }

    public String getOriginalJson() {
        // Hand-built from the stub's fields; Play's JSON also has keys such as purchaseState.
        return "{\"orderId\":\"" + getOrderId() + "\",\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":" + purchaseTime + ",\"purchaseToken\":\"" + token + "\"}";
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() { return responseCode; }
        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}

/*
 * One owned or just-bought item. The constructor sets order id, SKU and raw JSON; the store code
 * fills in the rest.
 */
package com.belberex.inapps;

public class UserPurchase {
    public String orderId;
    public String sku;
    public String originalJson;
    public boolean isAutoRenew;
    public String packageName;
    public long purchaseTime;
    public String purchaseToken;
    public String signature;

    public UserPurchase(String orderId, String sku, String originalJson) {
        this.orderId = orderId;
        this.sku = sku;
        this.originalJson = originalJson;
    }
}

// Stand-in for Google Play Billing (not served by the registry): see README.
// A product as the stand-in sells it: a SKU and a price; it has no trial or introductory price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, type, price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getPrice() { return price; }
    public String getTitle() { return sku; }
    public String getDescription() { return ""; }
    public String getFreeTrialPeriod() { return ""; }
    public String getIntroductoryPrice() { return ""; }
    public long getIntroductoryPriceAmountMicros() { return 0; }
    public int getIntroductoryPriceCycles() { return 0; }
    public String getIntroductoryPricePeriod() { return ""; }
    public long getPriceAmountMicros() { return 0; }
    public String getPriceCurrencyCode() { return ""; }
}

/*
 * Holds one product's store details. The constructor sets only type and SKU, and each store fills
 * in whichever prices and texts it has.
 */
package com.belberex.inapps;

public class PurchaseDetail {
    public String type;
    public String sku;
    public String description;
    public String trialPeriod;
    public String introPrice;
    public long introPriceMicros;
    public int introPriceCycles;
    public String introPricePeriod;
    public String price;
    public long priceMicros;
    public String currencyCode;
    public String title;

    public PurchaseDetail(String type, String sku) {
        this.type = type;
        this.sku = sku;
    }
}

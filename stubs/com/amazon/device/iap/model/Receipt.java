// Stand-in for Amazon's in-app purchasing SDK (not served by the registry): see README.
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {
    private final String receiptId, sku;
    private final Date purchaseDate = new Date();

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() { return receiptId; }
    public String getSku() { return sku; }
    public Date getPurchaseDate() { return purchaseDate; }
    /** Stand-in receipts are never cancelled. */
    public boolean isCanceled() { return false; }
}

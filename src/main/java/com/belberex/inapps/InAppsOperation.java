package com.belberex.inapps;

import java.util.ArrayList;

/**
 * The result of one store request. operation is 13200 for product details, 4496 for a purchase
 * and 8848 for owned purchases; the lists stay null unless the request succeeded.
 */
public class InAppsOperation {
    public int operation;
    public boolean isOk;
    public ArrayList<UserPurchase> purchases;
    public ArrayList<PurchaseDetail> skusDetail;
}

package com.belberex.inapps;

import java.util.ArrayList;

/**
 * One store's in-app purchases: product details (13200), purchase (4496) and owned purchases
 * (8848). Results reach the client through InAppsClientInterface.onInAppsResponse.
 */
public interface InAppsInterface {
    void destroy();
    void doPurchase(int type, String sku, InAppsClientInterface listener);
    boolean isSetupSuccessful();
    void doQueryInventory(int type, InAppsClientInterface listener, ArrayList<String> skus);
    void doQueryPurchases(InAppsClientInterface listener);
}

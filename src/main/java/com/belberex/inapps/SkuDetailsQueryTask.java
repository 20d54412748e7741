/*
 * Runnable that asks Play for price and description details of a list of SKUs. A type of 1 selects
 * in-app products and any other value selects subscriptions.
 */
package com.belberex.inapps;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;

class SkuDetailsQueryTask implements Runnable {
    final InAppsAndroid owner;
    final int type;
    /**
     * Passed straight to setSkusList; doQueryInventory fills it with SKU strings.
     */
    final ArrayList<String> skus;
    final InAppsClientInterface listener;


    SkuDetailsQueryTask(InAppsAndroid owner, int type, ArrayList<String> skus, InAppsClientInterface listener) {
        this.owner = owner;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public void run() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        if (type == 1) {
            params.setType(BillingClient.SkuType.INAPP);
        } else {
            params.setType(BillingClient.SkuType.SUBS);
        }
        // A null list leaves the builder without SKUs, but the request is still built and sent.
        if (skus != null){
            params.setSkusList(skus);
        }

        // The reply arrives asynchronously at a SkuDetailsListener, which reads owner and listener
        // back from this task.
        owner.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener(this));
    }
}

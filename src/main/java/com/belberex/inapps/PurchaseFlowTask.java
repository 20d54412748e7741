/*
 * Runnable that opens the Play purchase screen for one SKU once the billing client is connected. A
 * type of 1 maps to a one-time in-app product and any other value to a subscription. Only a
 * failure to launch is reported from here, as a failed 4496 operation. The result of a flow that
 * did launch arrives later through InAppsAndroid.onPurchasesUpdated, using the listener that
 * doPurchase stored there.
 */
package com.belberex.inapps;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;

class PurchaseFlowTask implements Runnable {
    final InAppsAndroid owner;
    final String sku;
    final int type;
    final InAppsClientInterface listener;


    PurchaseFlowTask(InAppsAndroid owner, String sku, int type, InAppsClientInterface listener) {
        this.owner = owner;
        this.sku = sku;
        this.type = type;
        this.listener = listener;
    }


    @Override
    public void run() {
        String skuType;
        Log.d("BillingManager", "Launching in-app purchase flow. SKU? " + sku);

        if (type == 1) {
            skuType = BillingClient.SkuType.INAPP;
        } else {
            skuType = BillingClient.SkuType.SUBS;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .build();

        // The activity comes from a weak reference, so get() yields null if it has already been
        // collected.
        int responseCode = owner.billingClient.launchBillingFlow(owner.activity.get(), flowParams);
        if (responseCode != BillingResponseCode.OK) {
            InAppsOperation operation = new InAppsOperation();
            operation.operation = 4496;
            operation.isOk = false;
            if (listener != null) {
                listener.onInAppsResponse(operation);
            }
        }
    }
}

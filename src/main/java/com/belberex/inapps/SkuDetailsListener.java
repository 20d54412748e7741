/*
 * Receives the asynchronous SKU details reply for one SkuDetailsQueryTask. It converts each
 * SkuDetails with the owner's toPurchaseDetail and forwards the result to that task's listener as
 * a 13200 operation.
 */
package com.belberex.inapps;

import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

class SkuDetailsListener implements SkuDetailsResponseListener {
    final SkuDetailsQueryTask task;

    SkuDetailsListener(SkuDetailsQueryTask task) {
        this.task = task;
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        Log.d("BillingManager", "Query inventory response code: " + responseCode);
        InAppsOperation operation = new InAppsOperation();
        operation.operation = 13200;
        // On OK, every returned SkuDetails becomes a PurchaseDetail in the same order; any other
        // code yields isOk false and no skusDetail list.
        if (responseCode == BillingResponseCode.OK) {
            operation.isOk = true;
            operation.skusDetail = new ArrayList<>();
            for (SkuDetails sd : skuDetailsList) {
                operation.skusDetail.add(task.owner.toPurchaseDetail(sd));
            }
        } else {
            operation.isOk = false;
        }

        // With no listener, the reply is converted and then dropped.
        if (task.listener != null) {
            task.listener.onInAppsResponse(operation);
        }
    }
}

/*
 * Runnable that collects the user's owned in-app purchases and, when the device supports
 * subscriptions, the owned subscriptions as well, then reports them together as one 8848
 * operation. The subscription list is merged into the in-app result. Overall success therefore
 * depends only on the in-app response code, and a failed subscription query is logged and left out
 * of the result.
 */
package com.belberex.inapps;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchasesResult;

import java.util.ArrayList;

class PurchasesQueryTask implements Runnable {
    final InAppsAndroid owner;
    final InAppsClientInterface listener;

    PurchasesQueryTask(InAppsAndroid owner, InAppsClientInterface listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        final long start = System.currentTimeMillis();

        // This query returns its result directly, which is why the elapsed time is measured around
        // it.
        PurchasesResult purchasesResult = owner.billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        Log.i("BillingManager", "Querying purchases elapsed time: " + (System.currentTimeMillis() - start) + "ms");
        // If there are subscriptions supported, we add subscription rows as well
        if (owner.areSubscriptionsSupported()) {
            PurchasesResult subscriptionResult
                    = owner.billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            // A null result or a null list skips the merge without logging.
            if (subscriptionResult != null && subscriptionResult.getPurchasesList() != null) {
                Log.i("BillingManager", "Querying purchases and subscriptions elapsed time: "
                        + (System.currentTimeMillis() - start) + "ms");
                Log.i("BillingManager", "Querying subscriptions result code: "
                        + subscriptionResult.getResponseCode()
                        + " res: " + subscriptionResult.getPurchasesList().size());

                if (subscriptionResult.getResponseCode() == BillingResponseCode.OK) {
                    // Appends into the in-app result's own list, so the list reported below is the
                    // combined one.
                    purchasesResult.getPurchasesList().addAll(
                            subscriptionResult.getPurchasesList());
                } else {
                    Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                }
            }
        } else if (purchasesResult.getResponseCode() == BillingResponseCode.OK) {
            Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
        } else {
            Log.w("BillingManager", "queryPurchases() got an error response code: "
                    + purchasesResult.getResponseCode());
        }
        InAppsOperation operation = new InAppsOperation();
        operation.operation = 8848;

        // Example: in-app OK with the subscription query failing still gives isOk true with only
        // the in-app purchases, while a non-OK in-app code fails the whole operation even if
        // subscriptions succeeded.
        if (owner.billingClient == null || purchasesResult.getResponseCode() != BillingResponseCode.OK) {
            Log.w("BillingManager", "Billing client was null or result code (" + purchasesResult.getResponseCode()
                    + ") was bad - quitting");

            operation.isOk = false;
            if (listener != null) {
                listener.onInAppsResponse(operation);
            }
            return;
        }

        Log.d("BillingManager", "Query purchases was successful.");
        operation.isOk = true;
        operation.purchases = new ArrayList<>();
        // Each Purchase is converted through the owner's toUserPurchase, so the listener sees only
        // UserPurchase objects.
        for (Purchase purchase : purchasesResult.getPurchasesList()) {
            operation.purchases.add( owner.toUserPurchase(purchase));
        }
        if (listener != null) {
            listener.onInAppsResponse(operation);
        }
    }
}

/*
 * Wraps the Play BillingClient behind InAppsInterface. Each request (purchase, SKU details, owned
 * purchases) becomes a Runnable task handed to runWhenReady, which runs it at once when
 * setupSuccessful is set, or otherwise starts a connection whose BillingSetupListener runs it
 * after an OK setup. The tasks reach billingClient, activity and the conversion helpers through
 * package-private fields. Results reach an InAppsClientInterface as an InAppsOperation tagged by a
 * numeric code: 4496 for purchases, 8848 for purchase queries and 13200 for SKU details.
 */
package com.belberex.inapps;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.FeatureType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InAppsAndroid implements InAppsInterface, PurchasesUpdatedListener {

    /**
     * Held weakly so the activity can still be collected; get() returns null once it has been.
     */
    WeakReference<Activity> activity;
    BillingClient billingClient;
    boolean setupSuccessful;
    /**
     * Set by doPurchase because the purchase outcome arrives through onPurchasesUpdated, not
     * through the task; each new doPurchase replaces it.
     */
    private InAppsClientInterface listener;

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    /**
     * Stays -1 until the first setup callback, then holds the latest setup response code.
     */
    int setupResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public InAppsAndroid(Activity activity) {
        this.activity = new WeakReference<>(activity);

        billingClient = BillingClient.newBuilder(this.activity.get())
                .setListener(this)
                .build();

        // Starts connecting with no queued work; a request made before this finishes sees
        // setupSuccessful false and starts its own connection with its own callback.
        connect(null);
    }


    @Override
    public void destroy() {
        Log.d("BillingManager", "Destroying the manager.");

        // The client is ended and nulled only when it is ready; onPurchasesUpdated treats a null
        // client as a failure.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void doPurchase(final int type, final String sku, final InAppsClientInterface listener) {
        this.listener = listener;
        Runnable purchaseFlowRequest = new PurchaseFlowTask( this, sku, type, listener );
        runWhenReady(purchaseFlowRequest);
    }


    @Override
    public boolean isSetupSuccessful() {
        return setupSuccessful;
    }


    @Override
    public void doQueryInventory(final int type, final InAppsClientInterface listener, final ArrayList<String> skus) {
        Runnable queryRequest = new SkuDetailsQueryTask( this, type, skus, listener );
        runWhenReady(queryRequest);
    }

    @Override
    public void doQueryPurchases(InAppsClientInterface listener) {
        Runnable queryToExecute = new PurchasesQueryTask(this, listener);
        runWhenReady(queryToExecute);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

        InAppsOperation operation = new InAppsOperation();
        operation.operation = 4496;

        // Any non-OK code is reported as a failed 4496 operation with no purchase list.
        if (billingClient == null || responseCode != BillingResponseCode.OK) {
            Log.w("BillingManager", "onPurchasesUpdated() got response code: " + responseCode);
            operation.isOk=false;
            if (listener !=null) {
                listener.onInAppsResponse(operation);
            }
            return;
        }

        Log.d("BillingManager", "purchase was successful.");
        operation.isOk = true;
        // The list is created even when purchases is null, so a successful operation always
        // carries a non-null list that may be empty.
        operation.purchases = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                operation.purchases.add(toUserPurchase(purchase));
            }
        }

        if (listener != null) {
            listener.onInAppsResponse(operation);
        }
    }

    private void connect(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingSetupListener(this, executeOnSuccess));
    }

    /**
     * When setup has not succeeded, the task runs later on the setup callback rather than on the
     * caller's stack.
     */
    private void runWhenReady(final Runnable executeOnSuccess) {
        if (setupSuccessful) {
            executeOnSuccess.run();
        } else {
            connect(executeOnSuccess);
        }
    }

    /**
     * Copies the Purchase fields into the library-neutral UserPurchase that listeners receive.
     */
    UserPurchase toUserPurchase(Purchase purchase) {
        UserPurchase userPurchase = new UserPurchase(purchase.getOrderId(), purchase.getSku(), purchase.getOriginalJson());
        userPurchase.isAutoRenew = purchase.isAutoRenewing();
        userPurchase.packageName = purchase.getPackageName();
        userPurchase.purchaseTime = purchase.getPurchaseTime();
        userPurchase.purchaseToken = purchase.getPurchaseToken();
        userPurchase.signature = purchase.getSignature();
        return userPurchase;
    }

    PurchaseDetail toPurchaseDetail(SkuDetails skuDetails) {
        PurchaseDetail purchaseDetail = new PurchaseDetail(skuDetails.getType(), skuDetails.getSku());
        purchaseDetail.description = skuDetails.getDescription();
        purchaseDetail.trialPeriod = skuDetails.getFreeTrialPeriod();
        purchaseDetail.introPrice = skuDetails.getIntroductoryPrice();
        purchaseDetail.introPriceMicros = skuDetails.getIntroductoryPriceAmountMicros();
        purchaseDetail.introPriceCycles = skuDetails.getIntroductoryPriceCycles();
        purchaseDetail.introPricePeriod = skuDetails.getIntroductoryPricePeriod();
        purchaseDetail.price = skuDetails.getPrice();
        purchaseDetail.priceMicros = skuDetails.getPriceAmountMicros();
        purchaseDetail.currencyCode = skuDetails.getPriceCurrencyCode();
        purchaseDetail.title = skuDetails.getTitle();
        return purchaseDetail;
    }

    /**
     * Returns true only for OK; any other code is logged and gives false. It uses billingClient
     * directly, so it needs a client that has not been destroyed.
     */
    final boolean areSubscriptionsSupported() {
        int responseCode = billingClient.isFeatureSupported(FeatureType.SUBSCRIPTIONS);
        if (responseCode != BillingResponseCode.OK) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingResponseCode.OK;
    }

}

// Stand-in for Google Play Billing (not served by the registry): see README.
// A plain store that answers unpaid from TestStore: setup is OK, products and owned purchases are
// only those a test put there, and a purchase flow ends as cancelled by the user unless a test
// approved it. Answers come at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(BillingResponseCode.OK);
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** The stand-in sells no subscriptions. */
    public int isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.FEATURE_NOT_SUPPORTED : BillingResponseCode.OK;
    }

    /**
     * Runs without checking isReady and ignores the activity; the listener already has the outcome
     * when OK is returned.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        int code = BillingResponseCode.USER_CANCELED;
        if (TestStore.approveNext && TestStore.prices.containsKey(params.getSku())) {
            TestStore.approveNext = false;
            Purchase purchase = new Purchase(params.getSku(), context.getPackageName());
            TestStore.owned.put(params.getSku(), purchase);
            bought.add(purchase);
            code = BillingResponseCode.OK;
        }
        purchasesUpdatedListener.onPurchasesUpdated(code, code == BillingResponseCode.OK ? bought : null);
        return BillingResponseCode.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        // A SUBS query returns an empty OK list instead of the user's subscriptions, consistent
        // with isFeatureSupported.
        if (SkuType.INAPP.equals(skuType)) {
            list.addAll(TestStore.owned.values());
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getSkuType()) && params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                if (TestStore.prices.containsKey(sku)) {
                    details.add(new SkuDetails(sku, SkuType.INAPP, TestStore.prices.get(sku)));
                }
            }
        }
        listener.onSkuDetailsResponse(BillingResponseCode.OK, details);
    }
}

/*
 * Maps Amazon's in-app purchasing callbacks onto the app's store operations. Construction
 * registers this object and asks for user data, and only the status of that answer sets
 * setupSuccessful. Each request keeps its caller in a field for its kind, and the matching
 * callback builds an InAppsOperation and hands it to that caller. Owned purchases are gathered
 * page by page in a list shared across callbacks, which doQueryPurchases empties before asking
 * again.
 */
package com.belberex.inapps;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The Amazon build's store, on Amazon's in-app purchasing. Its responses become the same
 * operations as InAppsAndroid's: 13200 with prices, 4496 with the bought SKU, 8848 with owned SKUs.
 * Amazon keeps one listener for the app, so each request registers this one again first.
 */
public class InAppsAmazon implements InAppsInterface, PurchasingListener {

    /**
     * The application context, taken in the constructor, is used for registering and for each
     * purchase's package name.
     */
    private final Context context;
    /**
     * Stays false until the user-data answer comes; a failed answer leaves it false.
     */
    private boolean setupSuccessful;
    /**
     * There is one caller per kind of request. A newer request of the same kind replaces the
     * earlier caller, so only the latest one hears the answer.
     */
    private InAppsClientInterface productListener, purchaseListener, purchasesListener;
    /**
     * Holds the non-cancelled receipts from every page of the current owned-purchases query.
     */
    private final ArrayList<UserPurchase> owned = new ArrayList<>();

    public InAppsAmazon(Activity activity) {
        this.context = activity.getApplicationContext();
        PurchasingService.registerListener(context, this);
        // The answer arrives in onUserDataResponse, and isSetupSuccessful reads false until then.
        PurchasingService.getUserData();
    }

    @Override
    public void destroy() {
        // Later responses still build their operation but deliver it to no one.
        productListener = purchaseListener = purchasesListener = null;
    }

    @Override
    public void doPurchase(int type, String sku, InAppsClientInterface listener) {
        purchaseListener = listener;
        PurchasingService.registerListener(context, this);
        PurchasingService.purchase(sku);
    }

    @Override
    public boolean isSetupSuccessful() {
        return setupSuccessful;
    }

    @Override
    public void doQueryInventory(int type, InAppsClientInterface listener, ArrayList<String> skus) {
        productListener = listener;
        PurchasingService.registerListener(context, this);
        // Amazon takes a set, so a SKU listed twice is asked for once.
        PurchasingService.getProductData(new HashSet<>(skus));
    }

    @Override
    public void doQueryPurchases(InAppsClientInterface listener) {
        purchasesListener = listener;
        owned.clear();
        PurchasingService.registerListener(context, this);
        // true asks for the whole receipt history from the start; later pages are asked for with
        // false.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d("InAppsAmazon", "User data: " + response.getRequestStatus());
        setupSuccessful = response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL;
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        InAppsOperation operation = new InAppsOperation();
        operation.operation = 13200;
        operation.isOk = response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL;
        if (operation.isOk) {
            operation.skusDetail = new ArrayList<>();
            // Products come out of a map keyed by SKU, so their order in skusDetail need not
            // follow the requested list.
            for (Product product : response.getProductData().values()) {
                // Only the display price string is copied; priceMicros and currencyCode keep their
                // defaults, 0 and null.
                PurchaseDetail detail = new PurchaseDetail("inapp", product.getSku());
                detail.price = product.getPrice();
                detail.title = product.getTitle();
                detail.description = product.getDescription();
                operation.skusDetail.add(detail);
            }
        }
        if (productListener != null) {
            productListener.onInAppsResponse(operation);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        InAppsOperation operation = new InAppsOperation();
        operation.operation = 4496;
        PurchaseResponse.RequestStatus status = response.getRequestStatus();
        // A SKU the user already owns is reported as bought, as the Play build does on restore.
        operation.isOk = status == PurchaseResponse.RequestStatus.SUCCESSFUL || status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        if (operation.isOk) {
            operation.purchases = new ArrayList<>();
            operation.purchases.add(toUserPurchase(response.getReceipt()));
        }
        if (purchaseListener != null) {
            purchaseListener.onInAppsResponse(operation);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        InAppsOperation operation = new InAppsOperation();
        operation.operation = 8848;
        operation.isOk = response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL;
        if (operation.isOk) {
            for (Receipt receipt : response.getReceipts()) {
                // Cancelled receipts are left out, so the result lists only what the user still
                // holds.
                if (!receipt.isCanceled()) {
                    owned.add(toUserPurchase(receipt));
                }
            }
            // Owned receipts may come in several pages; the operation is reported after the last.
            if (response.hasMore()) {
                // The caller hears nothing until the last page arrives. If a later page fails, it
                // gets isOk false and no purchases.
                PurchasingService.getPurchaseUpdates(false);
                return;
            }
            // The list is copied, so a later doQueryPurchases clearing owned does not empty the
            // list the caller already received.
            operation.purchases = new ArrayList<>(owned);
        }
        if (purchasesListener != null) {
            purchasesListener.onInAppsResponse(operation);
        }
    }

    private UserPurchase toUserPurchase(Receipt receipt) {
        // The receipt id fills both orderId and purchaseToken; originalJson and signature stay
        // null, and isAutoRenew stays false.
        UserPurchase purchase = new UserPurchase(receipt.getReceiptId(), receipt.getSku(), null);
        purchase.packageName = context.getPackageName();
        // Milliseconds since the epoch, from the receipt's Date.
        purchase.purchaseTime = receipt.getPurchaseDate().getTime();
        purchase.purchaseToken = receipt.getReceiptId();
        return purchase;
    }
}

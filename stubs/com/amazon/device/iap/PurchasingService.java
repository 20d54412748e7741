// Stand-in for Amazon's in-app purchasing SDK (not served by the registry): see README.
// It answers at once to the registered listener from TestStore, which knows no product and no
// purchase unless a test puts them there: products come back unavailable and purchases fail.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class PurchasingService {

    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        RequestId id = new RequestId();
        listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        HashMap<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            String price = TestStore.prices.get(sku);
            if (price != null) {
                // The product's title is its SKU and its description empty, not catalogue data as
                // Amazon's would be.
                products.put(sku, new Product(sku, price, sku, ""));
            }
        }
        listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, products));
        return id;
    }

    public static RequestId purchase(String sku) {
        RequestId id = new RequestId();
        if (TestStore.owned.containsKey(sku)) {
            listener.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.ALREADY_PURCHASED, TestStore.owned.get(sku)));
        } else if (TestStore.approveNext && TestStore.prices.containsKey(sku)) {
            TestStore.approveNext = false;
            Receipt receipt = new Receipt(id + "-receipt", sku);
            TestStore.owned.put(sku, receipt);
            listener.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt));
        } else {
            listener.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, null));
        }
        return id;
    }

    /** Every owned receipt fits in one page here. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        // The reset flag is ignored and every owned receipt comes back on each call, whereas
        // Amazon's service with reset false returns only what changed since the last sync.
        RequestId id = new RequestId();
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<>(TestStore.owned.values()), false));
        return id;
    }
}

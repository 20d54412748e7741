// Stand-in for Amazon's in-app purchasing SDK (not served by the registry): see README.
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus status;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, RequestStatus status, Map<String, Product> productData) {
        this.status = status;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() { return status; }
    public Map<String, Product> getProductData() { return productData; }
}

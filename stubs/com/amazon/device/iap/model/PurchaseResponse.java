// Stand-in for Amazon's in-app purchasing SDK (not served by the registry): see README.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, ALREADY_PURCHASED }

    private final RequestStatus status;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus status, Receipt receipt) {
        this.status = status;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() { return status; }
    public Receipt getReceipt() { return receipt; }
}

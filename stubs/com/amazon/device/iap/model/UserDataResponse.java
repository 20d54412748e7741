// Stand-in for Amazon's in-app purchasing SDK (not served by the registry): see README.
package com.amazon.device.iap.model;

public final class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus status;

    public UserDataResponse(RequestId requestId, RequestStatus status) {
        this.status = status;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }
}

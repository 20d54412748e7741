/*
 * Receives each finished store request's result as one InAppsOperation.
 */
package com.belberex.inapps;

public interface InAppsClientInterface {
    void onInAppsResponse(InAppsOperation operation);
}

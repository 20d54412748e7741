/*
 * Receives the result of a billing connection attempt and records it on the owning InAppsAndroid,
 * whose runWhenReady reads setupSuccessful to decide whether a request can run at once or must
 * reconnect first.
 */
package com.belberex.inapps;

import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;

class BillingSetupListener implements BillingClientStateListener {
    final InAppsAndroid owner;
    final Runnable callback;

    BillingSetupListener(InAppsAndroid owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onBillingSetupFinished(int billingResponseCode) {
        Log.d("BillingManager", "Setup finished. Response code: " + billingResponseCode);

        // The pending callback runs only on OK, so a request queued behind a failed setup is
        // dropped without any response to its listener.
        if (billingResponseCode == BillingResponseCode.OK) {
            owner.setupSuccessful = true;
            if (callback != null) {
                callback.run();
            }
        }
        // The code is stored for every outcome and replaces the initial
        // BILLING_MANAGER_NOT_INITIALIZED value.
        owner.setupResponseCode =billingResponseCode;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Clearing the flag makes the next runWhenReady start a new connection before running its
        // task.
        owner.setupSuccessful = false;
    }
}

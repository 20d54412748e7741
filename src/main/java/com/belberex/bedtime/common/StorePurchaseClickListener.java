/*
 * Starts buying the whole-library product when the store's billing helper exists and finished
 * setup; otherwise it shows a purchase-failed alert whose button hides the system UI again. The
 * first argument, 1, is the same number the startup inventory query passes for this product id.
 */
package com.belberex.bedtime.common;

import android.content.DialogInterface;
import android.view.View;

import com.belberex.utils.AppUtils;

class StorePurchaseClickListener implements View.OnClickListener {

    final BookStore store;

    StorePurchaseClickListener(BookStore store) {
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        // The null test comes first, so a store without a billing helper shows the error alert
        // instead of throwing.
        if(store.inApps != null && store.inApps.isSetupSuccessful()){
            // Buys the whole-library product for the current language, e.g.
            // "com.belberex.bedtimestories.en.all" when appLang is "en".
            store.inApps.doPurchase(1, "com.belberex.bedtimestories." + AppSettings.appLang + ".all", store);
        }else{
            // error
            AppUtils.showOKAlert(store, store.getResources().getString(AppUtils.getIDString("STR_ERROR", store)), AppSettings.screenWidth, store.getResources().getString(AppUtils.getIDString("STR_STORE_FAILED", store)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // hide navigation bar
                    AppUtils.hideSystemUI(store);
                }
            });
        }
    }
}

/*
 * Starts the purchase of all books in the current language from the BookDetail screen, or shows an
 * error alert when the store is not usable.
 */
package com.belberex.bedtime.common;

import android.view.View;

import com.belberex.utils.AppUtils;

class BuyAllClickListener implements View.OnClickListener {

    final BookDetail detail;

    BuyAllClickListener(BookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View view) {

        // Buying needs a store client that finished setup and a loaded all-books product; closing
        // the alert re-hides the system UI.
        if (detail.inApps == null || !detail.inApps.isSetupSuccessful() || detail.allPurchase == null) {

            AppUtils.showOKAlert(detail, detail.getResources().getString(AppUtils.getIDString("STR_ERROR", detail)), AppSettings.screenWidth, detail.getResources().getString(AppUtils.getIDString("STR_STORE_FAILED", detail)), new AllBooksFailureDialogClose(this));


        } else {
            // With appLang "en" the SKU is "com.belberex.bedtimestories.en.all".
            // BooksSettings.onInAppsResponse treats any SKU containing ".all" as unlocking every
            // book.
            detail.inApps.doPurchase(1, "com.belberex.bedtimestories." + AppSettings.appLang + ".all", detail);
        }
    }
}

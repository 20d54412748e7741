package com.belberex.bedtime.common;

import android.view.View;

import com.belberex.utils.AppUtils;

class BookPurchaseClickListener implements View.OnClickListener{

    final BookDetail detail;

    BookPurchaseClickListener(BookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View view) {

        // A purchase starts only with a store client whose setup succeeded and a loaded
        // bookPurchase; otherwise an error alert is shown.
        if (detail.inApps == null || !detail.inApps.isSetupSuccessful() || detail.bookPurchase == null) {



            AppUtils.showOKAlert(detail, detail.getResources().getString(AppUtils.getIDString("STR_ERROR", detail)), AppSettings.screenWidth,  detail.getResources().getString(AppUtils.getIDString("STR_STORE_FAILED", detail)), new PurchaseFailureDialogClose(this));

        } else {
            // The SKU is prefix, language and book id, e.g. "com.belberex.bedtimestories.en.12";
            // restore parses the id back from after the last dot.
            detail.inApps.doPurchase(1, "com.belberex.bedtimestories." + AppSettings.appLang + "." + detail.bookId, detail);
        }
    }
}

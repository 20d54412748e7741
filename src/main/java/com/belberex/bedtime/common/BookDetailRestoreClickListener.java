/*
 * Restores earlier purchases from the book detail screen. If the detail's billing helper finished
 * setup, it queries purchases with the detail screen as the callback target; otherwise it shows a
 * not-restored error alert.
 */
package com.belberex.bedtime.common;

import android.view.View;

import com.belberex.utils.AppUtils;

class BookDetailRestoreClickListener implements View.OnClickListener {

    final BookDetail detail;

    BookDetailRestoreClickListener(BookDetail detail) {

        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // request restore transactions
        if(detail.inApps.isSetupSuccessful()){
            detail.inApps.doQueryPurchases(detail);
        }else{
            // error
            AppUtils.showOKAlert(detail, detail.getResources().getString(AppUtils.getIDString("STR_ERROR", detail)), AppSettings.screenWidth, detail.getResources().getString(AppUtils.getIDString("STR_STORE_NOT_RESTORED", detail)), new DialogCloseListener(this));
        }
    }
}

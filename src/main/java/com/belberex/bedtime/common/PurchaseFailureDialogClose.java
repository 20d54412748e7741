/*
 * Puts the BookDetail screen back into its hidden system UI state when the user closes the alert
 * shown after a single-book purchase could not start.
 */
package com.belberex.bedtime.common;

import android.content.DialogInterface;

import com.belberex.utils.AppUtils;

class PurchaseFailureDialogClose implements DialogInterface.OnClickListener{


    final BookPurchaseClickListener listener;

    PurchaseFailureDialogClose(BookPurchaseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        AppUtils.hideSystemUI(listener.detail);
    }
}

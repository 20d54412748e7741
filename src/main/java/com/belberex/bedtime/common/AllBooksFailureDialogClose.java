/*
 * Puts the BookDetail screen back into its hidden system UI state when the user closes the alert
 * shown after a failed all-books purchase.
 */
package com.belberex.bedtime.common;

import android.content.DialogInterface;

import com.belberex.utils.AppUtils;

class AllBooksFailureDialogClose implements DialogInterface.OnClickListener {

    final BuyAllClickListener listener;

    AllBooksFailureDialogClose(BuyAllClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        AppUtils.hideSystemUI(listener.detail);
    }
}

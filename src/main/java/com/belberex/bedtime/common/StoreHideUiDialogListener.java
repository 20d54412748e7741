/*
 * Dialog button handler that hides the system UI on the store activity, reached through its owning
 * cell listener; it is used when the download prompt is declined.
 */
package com.belberex.bedtime.common;

import android.content.DialogInterface;

import com.belberex.utils.AppUtils;

class StoreHideUiDialogListener implements DialogInterface.OnClickListener {

    final BookItemClickListener owner;

    StoreHideUiDialogListener(BookItemClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // set UI visibility
        AppUtils.hideSystemUI(owner.store);
    }
}

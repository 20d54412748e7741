/*
 * Handles the button of a dialog raised by BookDetailRestoreClickListener. It re-applies
 * AppUtils.hideSystemUI to that listener's detail screen, so the system bars the dialog revealed
 * are hidden again.
 */
package com.belberex.bedtime.common;

import android.content.DialogInterface;

import com.belberex.utils.AppUtils;

class DialogCloseListener implements DialogInterface.OnClickListener{

    final BookDetailRestoreClickListener bookDetailRestoreClickListener;

     DialogCloseListener(BookDetailRestoreClickListener bookDetailRestoreClickListener) {
        this.bookDetailRestoreClickListener = bookDetailRestoreClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        AppUtils.hideSystemUI(bookDetailRestoreClickListener.detail);
    }
}

/*
 * Dialog button handler for the settings restore error alert. Whichever button is pressed, it
 * hides the system UI again on the settings activity, reached through the owning listener.
 */
package com.belberex.bedtime.common;

import android.content.DialogInterface;

import com.belberex.utils.AppUtils;

class SettingsHideUiDialogListener implements DialogInterface.OnClickListener{

    final SettingsRestoreClickListener owner;

    SettingsHideUiDialogListener(SettingsRestoreClickListener owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // set UI visibility
        AppUtils.hideSystemUI(owner.settings);
    }
}

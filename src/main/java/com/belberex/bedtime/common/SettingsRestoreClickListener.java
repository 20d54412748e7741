/*
 * Restores purchases from the settings screen. When the billing client finished setup, it queries
 * purchases with the settings activity as the target; otherwise it shows a not-restored error
 * alert whose button hides the system UI again.
 */
package com.belberex.bedtime.common;

import android.view.View;

import com.belberex.utils.AppUtils;

class SettingsRestoreClickListener implements View.OnClickListener {

    // handler
    final BooksSettings settings;

    SettingsRestoreClickListener(BooksSettings settings){

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // request restore transactions
        if(settings.inAppsClient.isSetupSuccessful()){
            settings.inAppsClient.doQueryPurchases(settings);
        }else{
            // error
            AppUtils.showOKAlert(settings, settings.getResources().getString(AppUtils.getIDString("STR_ERROR", settings)), AppSettings.screenWidth, settings.getResources().getString(AppUtils.getIDString("STR_STORE_NOT_RESTORED", settings)),new SettingsHideUiDialogListener(this));
        }
    }
}

/*
 * Opens the settings screen for a result, after logging a select-content event with id and name
 * "Settings" unless Amazon services are in use. The transition is overridden right after the
 * start, so the settings enter and exit animations replace the default.
 */
package com.belberex.bedtime.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belberex.utils.AppUtils;

class StoreSettingsClickListener implements View.OnClickListener{

    // handlers
    final BookStore store;

    StoreSettingsClickListener(BookStore store){
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        if(AppSettings.useAmazonServices == false){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Settings");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "General");
            store.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.EMPTY, store, BooksSettings.class);
        // Request code 2 separates settings results from those of the book detail screen, which is
        // started with 1.
        store.startActivityForResult(intent, 2);
        store.overridePendingTransition(AppUtils.getIDAnim("enter_settings", store), AppUtils.getIDAnim("exit_settings", store));
    }
}

package com.belberex.bedtime.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

class SettingsRateClickListener implements View.OnClickListener {

    // handler
    final BooksSettings settings;

    SettingsRateClickListener(BooksSettings settings){

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
         if(AppSettings.useAmazonServices == false){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Rate");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Rate");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "General");
            // The event is logged before the intent is sent, so it is recorded even if the listing
            // cannot be opened.
            settings.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + settings.getPackageName()));
        settings.startActivity(intent);
    }
}

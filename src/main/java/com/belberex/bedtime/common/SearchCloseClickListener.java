/*
 * Closes the store's search panel. A non-empty search term is logged as a "Search" event unless
 * Amazon services are in use. The main bar slides down while the search bar slides up by
 * topBarHeight over 300 ms, then the keyboard is hidden. Hiding the panel and clearing the field
 * wait until the main bar's animation ends.
 */
package com.belberex.bedtime.common;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.belberex.utils.AppUtils;

class SearchCloseClickListener implements View.OnClickListener {

    final BookStore store;

    SearchCloseClickListener(BookStore store) {
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        // The term is read before the animations start, because the end listener empties the field
        // afterwards.
        if (!store.searchField.getText().toString().equals("") && AppSettings.useAmazonServices == false) {
            Bundle bundle = new Bundle();
            bundle.putString("SearchTerm", store.searchField.getText().toString());
            store.analytics.logEvent("Search", bundle);
        }
        // search panel animations
        AppUtils.playAnimatorFloat(store.topBar, "y", -store.topBarHeight, 0, 300, new AccelerateDecelerateInterpolator(), new SearchCloseAnimationEndListener(this));
        AppUtils.playAnimatorFloat(store.topBarSearch, "y", 0, -store.topBarHeight, 300, new AccelerateDecelerateInterpolator(), null);
        // hide keyboard
        AppUtils.hideKeyboard(store, store.searchField.getWindowToken());
    }
}

package com.belberex.bedtime.common;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.belberex.utils.AppUtils;

/**
 * Listener open search panel animation
 */
class StoreSearchOpenClickListener implements View.OnClickListener {

    final BookStore store;

    StoreSearchOpenClickListener(BookStore store) {
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        // display search panel above table (nav bar)
        store.topBarSearch.setY(-4000);
        store.topBarSearch.setVisibility(View.VISIBLE);
        // Both panels move by topBarHeight over 300 ms. The main panel slides up out of view while
        // the search panel slides from -topBarHeight to 0.
        AppUtils.playAnimatorFloat(store.topBar, "y", 0, -store.topBarHeight, 300, new AccelerateDecelerateInterpolator(), null);
        AppUtils.playAnimatorFloat(store.topBarSearch, "y", -store.topBarHeight, 0, 300, new AccelerateDecelerateInterpolator(), null);
        // focus on input to show keyboard
        store.searchField.requestFocus();
        // hide footer
        store.showBuyAllRow = false;
        store.rowCount = store.rows.size();
        // refresh table
        store.adapter.notifyDataSetChanged();
        // show keyboard
        AppUtils.showKeyboard(store);
    }
}

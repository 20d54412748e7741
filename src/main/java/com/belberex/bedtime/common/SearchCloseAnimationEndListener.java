package com.belberex.bedtime.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Listener on the animation end to set search input to empty and set GONE on search panel
class SearchCloseAnimationEndListener extends AnimatorListenerAdapter {

    // handler
    final SearchCloseClickListener search;

    SearchCloseAnimationEndListener(SearchCloseClickListener search) {
        this.search = search;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Hidden before the text is cleared. Clearing fires StoreSearchTextWatcher, which then
        // sees the panel as GONE and can bring the footer back.
        search.store.topBarSearch.setVisibility(View.GONE);
        search.store.searchField.setText("");
    }
}

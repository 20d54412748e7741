package com.belberex.bedtime.common;

import android.view.View;

import java.util.ArrayList;

/**
 * Runs at store startup. It loads the books, queries the whole-library product if it is not
 * purchased, then hides the loading view.
 */
class StoreStartupTask implements Runnable {

    final BookStore store;

    StoreStartupTask(BookStore store) {

        this.store = store;
    }

    @Override
    public void run() {

        // load all books
        store.refreshBooks();
        // if not purchased
        if (!store.purchased) {
            // query inventory after a delay
            store.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (store.inAppsClient != null && store.inAppsClient.isSetupSuccessful()) {
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add("com.belberex.bedtimestories." + AppSettings.appLang + ".all");
                        store.inAppsClient.doQueryInventory(1, store, skuList);
                    }
                }
            }, 1000);
        }
        // hide loading view
        store.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                store.loadingView.setVisibility(View.GONE);
                store.booksView.requestLayout();
            }
        }, 2500);
    }
}

/*
 * Runs the store's first-load steps. It builds the rows and, if the buy-all product is not owned,
 * queries that product's inventory one second later, provided billing setup has succeeded by then.
 * Separately, after 2.5 seconds it removes the splash panel and asks the grid to lay out again.
 */
package com.belberex.bedtime.common;

import android.view.View;

import java.util.ArrayList;

class StoreStartupTask implements Runnable {

    final BookStore store;

    StoreStartupTask(BookStore store) {

        this.store = store;
    }

    @Override
    public void run() {

        // load all books
        store.refreshRows();
        // if not purchased
        if (!store.buyAllOwned) {
            // query inventory after a delay
            store.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check runs when the delay ends, not at startup, so setup that finishes
                    // within that second still lets the query go out; otherwise the inventory is
                    // never queried.
                    if (store.inApps != null && store.inApps.isSetupSuccessful()) {
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add("com.belberex.bedtimestories." + AppSettings.appLang + ".all");
                        store.inApps.doQueryInventory(1, store, skuList);
                    }
                }
            }, 1000);
        }
        // hide loading view
        store.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The two delays do not depend on each other: the splash hides at 2500 ms whether
                // or not the inventory query ran.
                store.splashPanel.setVisibility(View.GONE);
                store.recyclerView.requestLayout();
            }
        }, 2500);
    }
}

/*
 * Runnable that makes the store's grid adapter rebind all its rows when it runs.
 */
package com.belberex.bedtime.common;

class StoreNotifyDataChangedTask implements Runnable {

    final BookStore store;

    StoreNotifyDataChangedTask(BookStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        // notify adapter
        store.adapter.notifyDataSetChanged();
    }
}

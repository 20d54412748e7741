package com.belberex.bedtime.common;

class StoreScrollTopTask implements Runnable {

    final BookStore store;

    StoreScrollTopTask(BookStore store) {
        this.store = store;
    }

    /**
     * Reloads books, scrolls to the top, then notifies the adapter, in that order.
     */
    @Override
    public void run() {
        // load all books
        store.refreshRows();
        // scroll to top
        store.recyclerView.scrollToPosition(0);
        // notify adapter
        store.adapter.notifyDataSetChanged();
    }
}

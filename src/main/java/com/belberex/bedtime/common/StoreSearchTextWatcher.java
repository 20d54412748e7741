/*
 * Runs a book search on every text change and rebuilds the store's grid rows from the results. The
 * work is posted to the store's handler and reads the field's text when it runs, not the changed
 * sequence passed in. Results are split into rows of store.columns. rowCount then gains one footer
 * row for the buy-all offer, but only while the search panel is hidden and the library is not
 * owned.
 */
package com.belberex.bedtime.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.belberex.bedtime.common.core.BooksManager;
import com.belberex.bedtime.common.model.Book;

import java.util.ArrayList;

class StoreSearchTextWatcher implements TextWatcher{

    final BookStore store;

    StoreSearchTextWatcher(BookStore store){

        this.store = store;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is read again when the task runs, so fast typing can queue several posts that
        // all search the latest text.
        store.handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> books = BooksManager.sharedInstance(store).searchBooks(store.searchField.getText().toString(), AppSettings.appLang);
                // reset rows
                store.rows = new ArrayList<>();
                // set rows
                ArrayList<Integer> currentRow = new ArrayList<>();
                // colIndex is the 1-based slot for the next book. A row is flushed after columns
                // books, e.g. 7 results in 3 columns give rows of 3, 3 and 1.
                int colIndex = 1;
                int columns = store.columns;
                for (int i = 0; i < books.size(); i++) {
                    currentRow.add(books.get(i));
                    colIndex++;
                    if (colIndex > columns) {
                        colIndex = 1;
                        store.rows.add(currentRow);
                        currentRow = new ArrayList<>();
                    }
                }
                // Leftover books form a shorter last row; when the results divide evenly, e.g. 6
                // in 3 columns, currentRow is empty and no blank row is added.
                if (currentRow.size() > 0) {
                    store.rows.add(currentRow);
                }
                // calculate rows
                store.rowCount = store.rows.size();
                // While the panel is visible the footer is turned off; when it is hidden and the
                // library is not owned, 4 result rows give a rowCount of 5.
                if (store.topBarSearch.getVisibility() == View.VISIBLE) {
                    store.showBuyAllRow = false;
                }else{
                    // set If has footer option row
                    if(store.buyAllOwned == false){
                        store.rowCount += 1;
                    }
                    if(store.buyAllOwned == false){
                        store.showBuyAllRow = true;
                    }
                }
                // refresh
                store.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
};

/*
 * Sends a tap on a store grid cell to one of three outcomes, chosen from the book's flags and the
 * state of its local files. Free books, and purchased books whose files check out, open in the
 * reader. Purchased books whose files are not ready get a download prompt, unless the store's
 * progress map already holds them. Every other book opens the detail screen for a result. Unless
 * the Amazon-services flag is set, each screen opening logs a select-content event whose content
 * type separates reader opens ("Book") from previews ("Preview").
 */
package com.belberex.bedtime.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belberex.bedtime.common.core.BooksManager;
import com.belberex.bedtime.common.model.Book;
import com.belberex.utils.AppUtils;

/**
 * Handles a tap on a book cell in the store grid. The cell's tag carries the book id.
 */
class BookItemClickListener implements View.OnClickListener {

    /**
     * The store activity supplies the books manager context, analytics, the progress map, the
     * handler and the adapter used below.
     */
    final BookStore store;

    BookItemClickListener(BookStore store) {

        this.store = store;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer book id; null or another type throws here.
        int bookId = (int) v.getTag();
        Book book = BooksManager.sharedInstance(store).getBook(bookId, AppSettings.appLang);
        // A book counts as owned when isFree or purchase equals 1; any other value falls through
        // to the detail screen.
        if (book.isFree == 1 || book.purchase == 1) {
            boolean isReady = BooksManager.sharedInstance(store).isBookFilesOk(bookId);
            // isFree is tested again here, so a free book opens the reader even when isBookFilesOk
            // returned false.
            if (book.isFree == 1 || isReady) {
                // send events to firebase
                if(AppSettings.useAmazonServices == false){
                    Bundle bundle = new Bundle();
                    // The item id joins the package name and the book id, e.g. book 12 gives the
                    // package name followed by ".12".
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, store.getPackageName() + "." + book.id);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, book.title);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Book");
                    store.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
                // open reader
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.EMPTY, store, BookReader.class);
                intent.putExtra("bookID", bookId);
                store.startActivity(intent);
                store.overridePendingTransition(AppUtils.getIDAnim("enter", store), AppUtils.getIDAnim("exit", store));
            } else {
                // check if its pending to download
                if (!store.bookProgress.containsKey(book.id)) {
                    // open download dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(store, AppUtils.getIDStyle("DialogTheme", store));
                    // Reached only when bookProgress has no key for this book, so a tap on a book
                    // that is already downloading shows no dialog and does nothing.
                    builder.setMessage(store.getResources().getString(AppUtils.getIDString("STR_ASK_DOWNLOAD", store)));
                    builder.setPositiveButton(store.getResources().getString(AppUtils.getIDString("STR_YES", store)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Starts the fetch, then records progress 0 so later taps find the
                            // book pending; the adapter refresh is posted through the store's
                            // handler rather than called inline.
                            BooksManager.sharedInstance(store).fetchBook(book, store);
                            store.bookProgress.put(book.id, 0);
                            store.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    store.adapter.notifyDataSetChanged();
                                }
                            });
                            // set UI visibility
                            AppUtils.hideSystemUI(store);
                        }
                    });
                    // Declining only hides the system UI again; nothing is stored and no download
                    // starts.
                    builder.setNegativeButton(store.getResources().getString(AppUtils.getIDString("STR_NO", store)), new StoreHideUiDialogListener(this));
                    builder.show();
                }
            }
        }
        // show book detail
        else {
            // send events to firebase
            if(AppSettings.useAmazonServices == false){
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, store.getPackageName() + "." + book.id);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, book.title);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Preview");
                store.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
            // open
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.EMPTY, store, BookDetail.class);
            intent.putExtra("bookID", bookId);
            // Request code 1 separates results from the detail screen from those of the settings
            // screen, which is started with 2.
            store.startActivityForResult(intent, 1);
            store.overridePendingTransition(AppUtils.getIDAnim("fade_in", store), AppUtils.getIDAnim("fade_out", store));
        }
    }
}

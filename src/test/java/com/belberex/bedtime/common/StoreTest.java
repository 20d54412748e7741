/*
 * Drives purchases end to end through BookStore and BookDetail: a single book bought from its
 * detail screen and handed back to the shelf for download, buy-all from the shelf, failures that
 * must leave the database untouched, and the Amazon build's buy and restore.
 */
package com.belberex.bedtime.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.belberex.bedtime.common.core.DataBaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTest {

    @Test
    public void detailBuysTheBookAndTheShelfDownloadsIt() throws Exception {
        TestStore.addProduct(SKU + "3", "$1.99");
        TestStore.addProduct(SKU + "all", "$9.99");
        BookStore store = startStore();
        // The local server answers 404; only the requested path is checked, so the download itself
        // need not succeed.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(404));
        setZipFile(store, 3, server.url("/books/3.zip").toString());

        ShadowActivity.IntentForResult opened = openDetail(store, 3);
        BookDetail detail = Robolectric.buildActivity(BookDetail.class, opened.intent).setup().get();
        idle(900);
        assertEquals("$1.99", ((TextView) detail.findViewById(R.id.txtPriceOne)).getText().toString());
        assertEquals("All books for $9.99", ((TextView) detail.findViewById(R.id.txtPrice)).getText().toString());

        TestStore.approveNextPurchase();
        detail.findViewById(R.id.botBuy).performClick();
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals("3", result.getStringExtra("book"));
        assertEquals(1, book(store, 3).purchase);

        // Handing the result to BookStore, as the system would on return, is what starts the
        // download for book 3.
        shadowOf(store).receiveResult(opened.intent, Activity.RESULT_OK, result);
        assertTrue(store.bookProgress.containsKey(3));
        // takeRequest gives null after ten seconds without a request, so a missing download fails
        // here.
        assertEquals("/books/3.zip", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        server.shutdown();
    }

    @Test
    public void buyAllFromTheShelfUnlocksEveryBook() throws Exception {
        TestStore.addProduct(SKU + "all", "$9.99");
        // Approved before start, so the click on the offer row at position 0 buys the all SKU.
        TestStore.approveNextPurchase();
        BookStore store = startStore();
        store.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        idle(100);
        for (int id = 1; id <= 8; id++) {
            assertEquals(1, book(store, id).purchase);
        }
        assertFalse(store.showBuyAllRow);
        // Two children means the offer row is gone; child 1 is the second book row, now unlocked.
        assertEquals(2, store.recyclerView.getChildCount());
        assertEquals(View.GONE, store.recyclerView.getChildAt(1).findViewById(R.id.lock1).getVisibility());
    }

    @Test
    public void storeFailuresShowTheAlertAndChangeNothing() throws Exception {
        // No SKU is in TestStore, so the price query finds nothing and the buy click ends as
        // cancelled by the billing client.
        BookStore store = startStore();
        BookDetail detail = Robolectric.buildActivity(BookDetail.class, openDetail(store, 3).intent).setup().get();
        idle(900);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progressTag).getVisibility());
        detail.findViewById(R.id.botBuy).performClick();
        assertStoreFailed(store);
        assertFalse(detail.isFinishing());

        // The all SKU now has a price but no approval, so the buy-all click must fail as well.
        TestStore.addProduct(SKU + "all", "$9.99");
        store.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        assertStoreFailed(store);
        assertEquals(0, book(store, 3).purchase);
        assertTrue(store.showBuyAllRow);
    }

    @Test
    public void amazonBuildBuysAndRestoresThroughInAppsAmazon() throws Exception {
        // Switches the app to Amazon's purchasing classes, whose TestStore is a separate class
        // from the Play one.
        AppSettings.useAmazonServices = true;
        com.amazon.device.iap.TestStore.addProduct(SKU + "4", "$0.99");
        com.amazon.device.iap.TestStore.approveNextPurchase();
        BookStore store = startStore();
        BookDetail detail = Robolectric.buildActivity(BookDetail.class, openDetail(store, 4).intent).setup().get();
        idle(900);
        assertEquals("$0.99", ((TextView) detail.findViewById(R.id.txtPriceOne)).getText().toString());
        detail.findViewById(R.id.botBuy).performClick();
        assertEquals("4", shadowOf(detail).getResultIntent().getStringExtra("book"));
        assertEquals(1, book(store, 4).purchase);

        ContentValues locked = new ContentValues();
        locked.put("purchase", 0);
        // A null where clause clears purchase on every row of Books_en, so only the restore below
        // can set book 4 again.
        DataBaseHelper.sharedInstance(store).getDatabase().update("Books_en", locked, null, null);
        ShadowActivity.IntentForResult opened = openDetail(store, 5);
        detail = Robolectric.buildActivity(BookDetail.class, opened.intent).setup().get();
        detail.findViewById(R.id.botRestore).performClick();
        // Restore brings back only the receipt for SKU 4, so book 5 stays locked.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("restoreOK", false));
        assertEquals(1, book(store, 4).purchase);
        assertEquals(0, book(store, 5).purchase);
    }

    /**
     * Taps a book's preview and checks that BookDetail was started for a result with request code
     * 1.
     */
    static ShadowActivity.IntentForResult openDetail(BookStore store, int id) {
        preview(store.recyclerView, id).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(BookDetail.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(1, opened.requestCode);
        return opened;
    }

    /**
     * Checks that the newest alert carries the store-failed text, then dismisses it so later steps
     * act on the activity.
     */
    static void assertStoreFailed(BookStore store) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(store.getString(R.string.STR_STORE_FAILED), shadowOf(alert).getMessage().toString());
        alert.dismiss();
    }
}

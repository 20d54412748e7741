/*
 * Checks the shelf that BookStore builds at start from the shipped database, and that purchases
 * recorded in TestStore are read back when the store starts again; each test fills TestStore
 * before the step that reads it.
 */
package com.belberex.bedtime.common;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.belberex.inapps.InAppsAndroid;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShelfTest extends AppTest {

    @Test
    public void startShowsTheShelfFromTheShippedDatabase() throws Exception {
        // The price must be in TestStore before start, as the offer row's text is checked straight
        // after.
        TestStore.addProduct(SKU + "all", "$9.99");
        BookStore store = startStore();

        assertEquals(5, store.columns);
        // Eight books at five columns give one full row and a row of three, in the order asserted
        // here.
        assertEquals(Arrays.asList(Arrays.asList(1, 8, 7, 6, 5), Arrays.asList(4, 3, 2)), store.rows);
        assertTrue(store.showBuyAllRow);
        // Position 0 is the buy-all offer row; book rows start at position 1.
        View offer = store.recyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals("All books for $9.99", ((TextView) offer.findViewById(R.id.txtPrice)).getText().toString());

        View freeSlot = (View) store.recyclerView.getLayoutManager().findViewByPosition(1).findViewById(R.id.slot1);
        assertEquals(View.GONE, freeSlot.findViewById(R.id.lock1).getVisibility());
        View paidSlot = store.recyclerView.getLayoutManager().findViewByPosition(1).findViewById(R.id.slot2);
        assertEquals(View.VISIBLE, paidSlot.findViewById(R.id.lock2).getVisibility());
        assertEquals(8, preview(store.recyclerView, 8).getTag());
    }

    @Test
    public void ownedPurchasesAreRestoredAtStart() throws Exception {
        BookStore first = startStore();
        InAppsAndroid store = new InAppsAndroid(first);
        for (String sku : new String[]{SKU + "promo1", SKU + "5"}) {
            TestStore.addProduct(sku, "$1.99");
            // Each purchase needs its own approval, because the billing client clears it after one
            // successful buy.
            TestStore.approveNextPurchase();
            store.doPurchase(1, sku, operation -> { });
        }

        BookStore again = startStore();
        for (int id = 1; id <= 8; id++) {
            // After restart exactly books 2, 3 and 5 must be marked bought from the two owned
            // SKUs.
            assertEquals("book " + id, id == 2 || id == 3 || id == 5 ? 1 : 0, book(again, id).purchase);
        }
        assertTrue(again.showBuyAllRow);

        TestStore.addProduct(SKU + "all", "$9.99");
        TestStore.approveNextPurchase();
        store.doPurchase(1, SKU + "all", operation -> { });
        BookStore third = startStore();
        for (int id = 1; id <= 8; id++) {
            assertEquals(1, book(third, id).purchase);
        }
        assertFalse(third.showBuyAllRow);
        // Two rows means the offer row is gone and only the two book rows remain.
        assertEquals(2, third.rowCount);
    }
}

/*
 * Opens search from the shelf and checks three things. Typing filters the rows of book ids, and no
 * match empties the shelf. Closing clears the field and brings back the full shelf with its
 * buy-all row.
 */
package com.belberex.bedtime.common;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    @Test
    public void searchFiltersTheShelfAndClosingBringsItBack() throws Exception {
        BookStore store = startStore();
        store.findViewById(R.id.botSearch).performClick();
        idle(400);
        assertEquals(View.VISIBLE, store.topBarSearch.getVisibility());
        // Opening search must also raise the soft keyboard.
        assertTrue(shadowOf((InputMethodManager) store.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        assertFalse(store.showBuyAllRow);

        store.searchField.setText("moon");
        idle(100);
        // "moon" matches books 1 and 4, shown as one row of two.
        assertEquals(Collections.singletonList(Arrays.asList(1, 4)), store.rows);
        assertEquals(1, store.recyclerView.getChildCount());

        store.searchField.setText("zebra");
        idle(100);
        // No match leaves no rows and no child views.
        assertEquals(0, store.rows.size());
        assertEquals(0, store.recyclerView.getChildCount());

        store.searchField.setText("sleep");
        idle(100);
        // Closing clears the query even while it still matches books.
        store.findViewById(R.id.btCloseSearch).performClick();
        idle(400);
        assertEquals(View.GONE, store.topBarSearch.getVisibility());
        assertEquals("", store.searchField.getText().toString());
        assertEquals(2, store.rows.size());
        assertTrue(store.showBuyAllRow);
        // Three child views are shown, with the buy-all row back on.
        assertEquals(3, store.recyclerView.getChildCount());
    }
}

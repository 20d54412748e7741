package com.belberex.bedtime.common;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.belberex.utils.AppUtils;

/**
 * Listener receive calls to when keyboard is shown or hide
 * It will update the UI accordingly when this event happens
 * */
class StoreKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    // handler
    final BookStore store;
    // rect
    private final Rect displayFrame;
    // constructor
    StoreKeyboardLayoutListener(BookStore store) {
        this.store = store;
        displayFrame = new Rect();
    }
    // listener function
    public void onGlobalLayout()
    {
        // visible frame
        store.decorView.getWindowVisibleDisplayFrame(displayFrame);
        int currentDisplayHeight = displayFrame.height();
        // A stored height of 0 means no earlier layout, so the first pass only records the height.
        if (store.lastDisplayHeight != 0)
        {
            // if display size is less than our main view, means the keyboard is visible
            if (store.lastDisplayHeight > currentDisplayHeight)
            {
            } else // hidden keyboard
            if (store.lastDisplayHeight < currentDisplayHeight)
            {
                // call back to activity to hide system UI
                AppUtils.hideSystemUI(store);
            }
        }
        // Saved on every layout, so each pass compares with the latest height, e.g. 1800 to 1100
        // means shown and 1100 to 1800 means hidden.
        store.lastDisplayHeight  = currentDisplayHeight;
    }
}

/*
 * Makes the reader's buttons panel visible as soon as an animation begins, so it is on screen for
 * the whole animation; it pairs with the listener that sets the panel GONE at the end.
 */
package com.belberex.bedtime.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Listener that shows the buttons panel when the animation starts
class ReaderShowOnAnimationListener extends AnimatorListenerAdapter {

    final BookReader reader;

    ReaderShowOnAnimationListener(BookReader reader) {

        this.reader = reader;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        reader.buttonsPanel.setVisibility(View.VISIBLE);
    }
}

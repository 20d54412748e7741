/*
 * Sets the reader's buttons panel to GONE only after an animation finishes, so the panel stays on
 * screen while it animates and takes no layout space afterwards.
 */
package com.belberex.bedtime.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Listener that hides the buttons panel when the animation ends
class ReaderHideOnAnimationListener extends AnimatorListenerAdapter {

    final BookReader reader;

    ReaderHideOnAnimationListener(BookReader reader) {

        this.reader = reader;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        reader.buttonsPanel.setVisibility(View.GONE);
    }
}

/*
 * Finishes the given BookDetail activity when the animation it is attached to ends, so the screen
 * closes only after the animation has finished.
 */
package com.belberex.bedtime.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BookDetailFinishListener extends AnimatorListenerAdapter {

    final BookDetail detail;

    BookDetailFinishListener(BookDetail detail) {

        this.detail = detail;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        detail.finish();
    }
}

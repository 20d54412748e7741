/*
 * Finishes the BookDetail screen held by CloseSlideClickListener once the slide-out animation
 * ends, so the activity closes only after its content has left the screen.
 */
package com.belberex.bedtime.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CloseAnimationEndListener extends AnimatorListenerAdapter{

    final CloseSlideClickListener slideListener;

    CloseAnimationEndListener(CloseSlideClickListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        slideListener.detail.finish();
    }
}

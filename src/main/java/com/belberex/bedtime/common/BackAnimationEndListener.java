/*
 * Finishes the BookDetail screen that BackSlideClickListener holds once the slide-out animation
 * ends, so the activity closes only after its content has left the screen.
 */
package com.belberex.bedtime.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BackAnimationEndListener extends AnimatorListenerAdapter{

    final BackSlideClickListener slideListener;

    BackAnimationEndListener(BackSlideClickListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        slideListener.detail.finish();
    }
}

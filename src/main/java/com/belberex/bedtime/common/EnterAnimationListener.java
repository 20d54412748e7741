/*
 * Once the book detail's entrance animation ends, sets the detail's rays view turning at a
 * constant speed, one full turn every 20 seconds, repeating without end.
 */
package com.belberex.bedtime.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Starts the rays behind the cover turning once the book detail has slid in.
 */
class EnterAnimationListener extends AnimatorListenerAdapter {

    final BookDetail detail;

    EnterAnimationListener(BookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Running from 0 to 360 degrees makes each loop end where the next one begins, so the
        // repeat shows no jump.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(detail.raysView, "rotation", 0, 360);
        rotation.setDuration(20000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.start();
    }
}

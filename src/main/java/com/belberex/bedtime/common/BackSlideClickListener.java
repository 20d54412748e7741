/*
 * A back tap animates the detail screen's contentLayout "y" from 0 to AppSettings.screenHeight,
 * and BackAnimationEndListener finishes the activity when that animation ends.
 */
package com.belberex.bedtime.common;

import android.view.View;

import com.belberex.utils.AppUtils;

class BackSlideClickListener implements View.OnClickListener{

    final BookDetail detail;

    BackSlideClickListener(BookDetail detail) {
        super();
        this.detail = detail;
    }

    @Override
    public void onClick(View view) {

        AppUtils.playAnimatorFloat(detail.contentLayout, "y", 0, AppSettings.screenHeight, 500, null, new BackAnimationEndListener(this));
    }
}

/*
 * A close tap animates the detail screen's contentLayout "y" from 0 to AppSettings.screenHeight,
 * and CloseAnimationEndListener finishes the activity when that animation ends.
 */
package com.belberex.bedtime.common;

import android.view.View;

import com.belberex.utils.AppUtils;

class CloseSlideClickListener implements View.OnClickListener{

    final BookDetail detail;

    CloseSlideClickListener(BookDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View view) {

        AppUtils.playAnimatorFloat(detail.contentLayout, "y", 0, AppSettings.screenHeight, 500, null, new CloseAnimationEndListener(this));

    }
}

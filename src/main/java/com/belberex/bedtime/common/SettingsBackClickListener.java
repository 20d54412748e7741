/*
 * Closes the settings screen on tap. The transition is overridden right after finish() so the
 * settings slide animations replace the default exit.
 */
package com.belberex.bedtime.common;

import android.view.View;

import com.belberex.utils.AppUtils;

class SettingsBackClickListener implements View.OnClickListener {
    // handlers
    final BooksSettings settings;

    SettingsBackClickListener(BooksSettings settings) {

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // finish activity
        settings.finish();
        // set animation
        settings.overridePendingTransition(AppUtils.getIDAnim("settings_right_to_left", settings), AppUtils.getIDAnim("settings_left_to_left", settings));
    }
}

/*
 * Flips the stored subtitles preference between 1 and 0 and mirrors it in the button's selected
 * state. An unset value counts as 1, so the first tap turns subtitles off; apply() saves the
 * change in the background.
 */
package com.belberex.bedtime.common;

import android.content.SharedPreferences;
import android.view.View;

class SettingsSubtitlesToggleListener implements View.OnClickListener {
    // handler
    final BooksSettings settings;

    SettingsSubtitlesToggleListener(BooksSettings settings){

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = settings.preferences.edit();
        if(settings.preferences.getInt("subtitles", 1) == 1){
            settings.subtitlesButton.setSelected(false);
            editor.putInt("subtitles", 0);
        }else{
            settings.subtitlesButton.setSelected(true);
            editor.putInt("subtitles", 1);
        }
        editor.apply();
    }
}

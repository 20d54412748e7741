/*
 * Toggles narration in preferences, treating an unset value as on, and keeps autoplay tied to it.
 */
package com.belberex.bedtime.common;

import android.content.SharedPreferences;
import android.view.View;

class SettingsNarrationToggleListener implements View.OnClickListener {
    // handler
    final BooksSettings settings;

    SettingsNarrationToggleListener(BooksSettings settings){

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = settings.preferences.edit();
        // Turning narration off also forces autoplay to 0, disables its button and dims its slot
        // to half opacity. Turning narration back on re-enables the button but leaves autoplay off
        // until that button is tapped.
        if(settings.preferences.getInt("narration", 1) == 1){
            settings.narrationButton.setSelected(false);
            editor.putInt("narration", 0);
            editor.putInt("autoplay", 0);
            settings.autoplayButton.setEnabled(false);
            settings.autoplayButton.setSelected(false);
            settings.autoplaySlot.setAlpha(0.5f);
        }else{
            settings.narrationButton.setSelected(true);
            editor.putInt("narration", 1);
            settings.autoplayButton.setEnabled(true);
            settings.autoplaySlot.setAlpha(1);
        }
        editor.apply();
    }
}

package com.belberex.bedtime.common;

import android.content.SharedPreferences;
import android.view.View;

class SettingsAutoplayToggleListener implements View.OnClickListener {
    // handler
    final BooksSettings settings;

    SettingsAutoplayToggleListener(BooksSettings settings){

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the button is disabled, i.e. while narration is off. An unset
        // value counts as off, as on the settings screen and in the reader.
        if(settings.autoplayButton.isEnabled()){
            SharedPreferences.Editor editor = settings.preferences.edit();
            if(settings.preferences.getInt("autoplay", 0) == 1){
                settings.autoplayButton.setSelected(false);
                editor.putInt("autoplay", 0);
            }else{
                settings.autoplayButton.setSelected(true);
                editor.putInt("autoplay", 1);
            }
            editor.apply();
        }
    }
}

/*
 * Shows the timer preference's choices through the inherited list handling and adds a check box
 * bound to a second, sound preference that holds "on" or "off". init must run after inflation
 * because it looks up the box. Toggling the box writes the sound value and reports it to the same
 * listener that the list uses.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.camera.ListPreference;
import com.neaststudios.procapture.full.R;

/**
 * The self-timer's delays, with the timer sound as a check box below them.
 */
public class CountdownTimerPopup extends ListPrefSettingPopup implements CompoundButton.OnCheckedChangeListener {
    private ListPreference sound;

    public CountdownTimerPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ListPreference timer, ListPreference sound) {
        initialize(timer);
        this.sound = sound;
        CheckBox box = (CheckBox) findViewById(R.id.timer_sound);
        box.setText(sound.getTitle());
        // Any stored value other than "on" shows as unchecked.
        box.setChecked("on".equals(sound.getValue()));
        box.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        sound.setValueIndex(sound.findIndexOfValue(checked ? "on" : "off"));
        if (listener != null) {
            listener.onSettingChanged(sound);
        }
    }
}

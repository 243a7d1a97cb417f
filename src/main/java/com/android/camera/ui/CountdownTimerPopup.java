package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.android.camera.ListPreference;
import com.neaststudios.procapture.full.R;

/**
 * The self-timer's delays, with the timer sound as a check box below them.
 */
public class CountdownTimerPopup extends PopupView implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {
    private ListPreference timer;
    private ListPreference sound;
    private SettingChangedListener listener;

    public CountdownTimerPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ListPreference timer, ListPreference sound) {
        this.timer = timer;
        this.sound = sound;
        title.setText(timer.getTitle());
        settingList.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_single_choice, timer.entries));
        settingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        settingList.setItemChecked(timer.findIndexOfValue(timer.getValue()), true);
        settingList.setOnItemClickListener(this);
        CheckBox box = (CheckBox) findViewById(R.id.timer_sound);
        box.setText(sound.getTitle());
        box.setChecked("on".equals(sound.getValue()));
        box.setOnCheckedChangeListener(this);
    }

    public void setSettingChangedListener(SettingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        timer.setValueIndex(position);
        if (listener != null) {
            listener.onSettingChanged(timer);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        sound.setValueIndex(sound.findIndexOfValue(checked ? "on" : "off"));
        if (listener != null) {
            listener.onSettingChanged(sound);
        }
    }
}

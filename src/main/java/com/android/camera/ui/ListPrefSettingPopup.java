/*
 * Fills the inherited title and list from one ListPreference and checks the entry that matches its
 * current value. A click stores the clicked position as the new value index and then tells the
 * SettingChangedListener. initialize needs the views that PopupView finds after inflation, and the
 * listener field is protected so subclasses report through it.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.camera.ListPreference;

/**
 * One setting's entries; choosing one stores it and tells the listener.
 */
public class ListPrefSettingPopup extends PopupView implements AdapterView.OnItemClickListener {
    private ListPreference preference;
    protected SettingChangedListener listener;

    public ListPrefSettingPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(ListPreference pref) {
        preference = pref;
        title.setText(pref.getTitle());
        settingList.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_single_choice, pref.entries));
        settingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        settingList.setItemChecked(pref.findIndexOfValue(pref.getValue()), true);
        settingList.setOnItemClickListener(this);
    }

    public void setSettingChangedListener(SettingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions match entry indexes because the adapter is built from the same entries
        // array.
        preference.setValueIndex(position);
        if (listener != null) {
            listener.onSettingChanged(preference);
        }
    }
}

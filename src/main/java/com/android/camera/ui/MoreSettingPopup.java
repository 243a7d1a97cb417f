/*
 * Builds a list of preference titles from the keys given, in key order. It keeps the matching
 * ListPreference objects in items at the same positions, and a click passes that row's preference
 * to the PreferenceClickListener.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.android.camera.ListPreference;
import com.android.camera.PreferenceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu's main list: one row per setting or action, in the order of the keys given.
 */
public class MoreSettingPopup extends PopupView implements AdapterView.OnItemClickListener {
    private final List<ListPreference> items = new ArrayList<ListPreference>();
    private PreferenceClickListener listener;

    public MoreSettingPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreferenceClickListener(PreferenceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keys that the group does not hold are left out.
     */
    public void initialize(PreferenceGroup group, String[] keys) {
        List<String> titles = new ArrayList<String>();
        for (String key : keys) {
            ListPreference pref = group.findPreference(key);
            if (pref != null) {
                // items and titles grow together, so a row's position indexes both.
                items.add(pref);
                titles.add(pref.getTitle());
            }
        }
        settingList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
        settingList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Rows skip missing keys. For example, keys A, B and C with B missing give row 0 for A
            // and row 1 for C, which are also the positions of A and C in items.
            listener.onPreferenceClicked(items.get(position));
        }
    }
}

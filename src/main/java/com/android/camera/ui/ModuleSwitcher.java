/*
 * Button that shows the current module's name and, when clicked, pops up a menu of the modules.
 * Picking one other than the current module tells the ModuleSwitchListener. INDEXES maps menu
 * positions to module indexes, and module_names is read in the same order, so names[i] names
 * INDEXES[i]. Each click replaces any open popup, and picking an item closes it.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.neaststudios.procapture.full.R;

/**
 * Button naming the current module; a click lists the modules to switch to. Index 0 is the photo
 * module and 2, 3 and 4 are the panorama modes 1, 2 and 3.
 */
public class ModuleSwitcher extends Button implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Module index 1 is absent, so it never appears in the menu.
     */
    private static final int[] INDEXES = {0, 2, 3, 4};

    public interface ModuleSwitchListener {
        void onModuleSelected(int index);
    }

    private ModuleSwitchListener listener;
    private PopupMenu popup;
    private int currentIndex;

    public ModuleSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        String[] names = getResources().getStringArray(R.array.module_names);
        for (int i = 0; i < INDEXES.length; i++) {
            // An index that is not in INDEXES leaves the text unchanged.
            if (INDEXES[i] == index) {
                setText(names[i]);
            }
        }
    }

    public void setSwitchListener(ModuleSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        closePopup();
        String[] names = getResources().getStringArray(R.array.module_names);
        popup = new PopupMenu(getContext(), this);
        for (int i = 0; i < INDEXES.length; i++) {
            // The module index becomes the item id, so onMenuItemClick can pass it on directly,
            // while i keeps the display order.
            popup.getMenu().add(0, INDEXES[i], i, names[i]);
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        closePopup();
        if (listener != null && item.getItemId() != currentIndex) {
            listener.onModuleSelected(item.getItemId());
        }
        return true;
    }

    public void closePopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}

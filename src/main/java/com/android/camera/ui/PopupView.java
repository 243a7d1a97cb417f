/*
 * Base layout for the settings popups. Once inflation finishes it looks up the title text and the
 * list by id and keeps them for subclasses, which fill them in their initialize methods.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neaststudios.procapture.full.R;

/**
 * Base of the settings popups: a title above a list.
 */
public abstract class PopupView extends LinearLayout {
    protected TextView title;
    protected ListView settingList;

    public PopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.title);
        settingList = (ListView) findViewById(R.id.settingList);
    }
}

/*
 * Builds the list as its parent does, then replaces the title with the preference title followed
 * by the resolution text in brackets, as in "Title (info)".
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.android.camera.ListPreference;

/**
 * The panorama resolution list, titled with the camera's picture resolution.
 */
public class PanoResolutionPopup extends ListPrefSettingPopup {
    public PanoResolutionPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(ListPreference pref, String resolutionInfo) {
        initialize(pref);
        title.setText(pref.getTitle() + " (" + resolutionInfo + ")");
    }
}

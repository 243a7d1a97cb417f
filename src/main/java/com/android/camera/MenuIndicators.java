/*
 * Looks up the indicator image views inside a menu view and loads the white-balance indicator
 * drawable ids from a typed-array resource. The only behaviour shown beyond that lookup is
 * toggling the parent view's visibility.
 */
package com.android.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import com.neaststudios.procapture.full.R;

public class MenuIndicators {

    private final ImageView exposureIndicator;
    private final ImageView flashIndicator;
    private final ImageView sceneModeIndicator;
    private final ImageView locationIndicator;
    private final ImageView timerIndicator;
    private final ImageView wbIndicator;

    private final View parentView;

    /* Indicator Ids for white balance*/
    private final int[] wbIndicatorIds;

    public MenuIndicators(Context context, View view) {
        TypedArray indicators = context.getResources().obtainTypedArray(R.array.camera_wb_indicators);
        wbIndicatorIds = new int[indicators.length()];
        for(int i = 0; i < wbIndicatorIds.length; i++) {
            // An entry without a resource falls back to the white-balance-off drawable.
            wbIndicatorIds[i] = indicators.getResourceId(i, R.drawable.ic_indicator_wb_off);
        }
        // Recycled only after every id has been copied out, since a recycled TypedArray must not
        // be read again.
        indicators.recycle();
        parentView = view;
        // findViewById returns null for an id missing from the layout, so any of these fields may
        // be null.
        exposureIndicator = (ImageView) view.findViewById(R.id.menu_exposure_indicator);
        flashIndicator = (ImageView) view.findViewById(R.id.menu_flash_indicator);
        sceneModeIndicator = (ImageView) view.findViewById(R.id.menu_scenemode_indicator);
        locationIndicator = (ImageView) view.findViewById(R.id.menu_location_indicator);
        timerIndicator = (ImageView) view.findViewById(R.id.menu_timer_indicator);
        wbIndicator = (ImageView) view.findViewById(R.id.menu_wb_indicator);
    }

    public void setVisibility(int visibility) {
        parentView.setVisibility(visibility);
    }
}
